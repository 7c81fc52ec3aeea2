/*
 * Builds a list of RectImageView tiles for a collage-style layout: each layout type and image
 * count selects fixed cell rectangles in a 456 by 456 design space, and each rectangle and image
 * path goes through createRectImageView. That helper scales the rectangle to screen pixels with
 * getAdjustPixelFromScreen and stores it on the view with the EXIF rotation from
 * getRotationDegree. It then calls getConversionBitmap, which reads both back to decode, rotate
 * and scale the file. The remaining static helpers convert pixel values between displays, using a
 * 480-pixel width and density 1.5 as the baseline, and read the default display size.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eltarix.pudding.data.SelectImageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RectImageViewFactory {
	
	/**
	 * Builds the image views for the given layout type and image count.
	 */
	@SuppressWarnings("unused")
	public static ArrayList<RectImageView> createRectImageViewList(Context context, int type, ArrayList<SelectImageData> loadImageList) {
	    // Returns an empty list when the type is not 1 to 4 or the image count is not 2 to 4. The
	    // result follows the order of loadImageList, so index i of the result shows image i.
	    ArrayList<RectImageView> rectImageViewList = new ArrayList<RectImageView>();
		
		Rect rec = null;
		RectImageView riv = null;
		
		// Any exception, including an unreadable file or a null list, is logged and the views
		// built so far are returned, so the list can be shorter than the image count.
		try{
			int imageLength = loadImageList.size();
			
			// 매이미지 view 만들기
			if(type==1&&imageLength==2){
				rec = new Rect(0, 0, 150, 456);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);
				
				rec = new Rect(160, 0, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);
			}
			
			// Type 2: a 150-high strip on top, with the remainder below.
			if(type==2&&imageLength==2){
				rec = new Rect(0, 0, 456, 150);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(0, 160, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);
			}
			
			// Type 3: two equal columns, each 223 wide.
			if(type==3&&imageLength==2){
				rec = new Rect(0, 0, 223, 456);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);
				
				rec = new Rect(233, 0, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);
			}
			
			// Type 4: two equal rows stacked.
			if(type==4&&imageLength==2){
				rec = new Rect(0, 0, 456, 223);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);
				
				rec = new Rect(0, 233, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);
			}
			
			// Full-width top strip; image 1 goes in the narrow bottom-right cell and image 2 in
			// the wide bottom-left cell.
			if(type==1&&imageLength==3){
				rec = new Rect(0, 0, 456, 150);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(306, 160, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(0, 160, 296, 456);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);
			}
			
			// Left half for image 0, with the right half split into top and bottom quarters.
			if(type==2&&imageLength==3){
				rec = new Rect(0, 0, 223, 456);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 0, 456, 223);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);
				
				RectImageView  riv2 = new RectImageView(context);
				rec = new Rect(233, 233, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);
			}
			
			// Wide right column for image 1; images 0 and 2 fill the top and bottom of the
			// 150-wide left column.
			if(type==3&&imageLength==3){
				rec = new Rect(0, 0, 150, 223);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(160, 0, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);
				
				rec = new Rect(0, 233, 150, 456);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);
			}
			
			// Two top quarters, then a full-width bottom half.
			if(type==4&&imageLength==3){
				rec = new Rect(0, 0, 223, 223);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 0, 456, 223);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(0, 233, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);
			}
			
			// Four quarters, filled clockwise from top-left: top-left, top-right, bottom-right,
			// bottom-left.
			if(type==1&&imageLength==4){
				rec = new Rect(0, 0, 223, 223);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 0, 456, 223);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 233, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(0, 233, 223, 456);
				riv = createRectImageView(context, rec, loadImageList.get(3).getPath());
				rectImageViewList.add(riv);
			}
			
			// Left half, plus three 146-high cells stacked in the right column.
			if(type==2&&imageLength==4){
				rec = new Rect(0, 0, 223, 456);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 0, 456, 146);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 155, 456, 301);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 310, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(3).getPath());
				rectImageViewList.add(riv);
			}
			
			// Large right area starting at x 155; the 146-wide left column holds image 0 at the
			// top, image 3 in the middle and image 2 at the bottom.
			if(type==3&&imageLength==4){
				rec = new Rect(0, 0, 146, 146);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(155, 0, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(0, 310, 146, 456);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(0, 155, 146, 301);
				riv = createRectImageView(context, rec, loadImageList.get(3).getPath());
				rectImageViewList.add(riv);
			}
			
			// Staggered grid: the left column splits at 291/301 and the right column at 155/165,
			// filled top-left, top-right, bottom-right, bottom-left.
			if(type==4&&imageLength==4){
				rec = new Rect(0, 0, 223, 291);
				riv = createRectImageView(context, rec, loadImageList.get(0).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 0, 456, 155);
				riv = createRectImageView(context, rec, loadImageList.get(1).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(233, 165, 456, 456);
				riv = createRectImageView(context, rec, loadImageList.get(2).getPath());
				rectImageViewList.add(riv);

				rec = new Rect(0, 301, 223, 456);
				riv = createRectImageView(context, rec, loadImageList.get(3).getPath());
				rectImageViewList.add(riv);
			}
		}catch(Exception e){
			Log.e("error",e.getMessage(), e);
		}
		
		return rectImageViewList;
	}
	
	/**
	 * Each edge is converted separately, so the pixel width is the difference of two truncated
	 * values. The rect and the rotation must be set on the view before getConversionBitmap runs,
	 * because it reads both from the view. Decode errors propagate to createRectImageViewList.
	 */
	private static RectImageView createRectImageView(Context context, Rect rec, String path) throws Exception {
		int left = rec.left;
		int top = rec.top;
		int right = rec.right;
		int bottom = rec.bottom;
		
		// to physical pixel
		int adjustLeft = getAdjustPixelFromScreen(context, left);
		int adjustTop = getAdjustPixelFromScreen(context, top);
		int adjustRight = getAdjustPixelFromScreen(context, right);
		int adjustBottom = getAdjustPixelFromScreen(context, bottom);
		
		// size rect of the RectImageView
		Rect rectImageSize = new Rect(adjustLeft, adjustTop, adjustRight, adjustBottom);
		
		// set rect and rotation info
		RectImageView rectImageView = new RectImageView(context);
		rectImageView.setmImageSizeRect(rectImageSize);
		rectImageView.setDegree(getRotationDegree(path));
		
		// get Bitmap to set RectImageView, draw on screen
		Bitmap bm = getConversionBitmap(context,rectImageView,path);
		rectImageView.setImageBitmap(bm);
		// MATRIX draws the bitmap through the view's image matrix instead of fitting it, and
		// getConversionBitmap can return a bitmap larger than the rect on one side.
		rectImageView.setScaleType(ImageView.ScaleType.MATRIX);
		
		return rectImageView;
	}
	
	
	
	/**
	 * Image file => Bitmap
	 * 1. width,height check by rect and rotation
	 * 2. decode with sample size
	 * 3. rotation image
	 * 4. resize to one side is equal width = height
	 * 5. resize to set RectImageView Size
	 */
	public static Bitmap getConversionBitmap(Context context, RectImageView riv, String imageFilePath)
	throws Exception{

		// Requires riv to already hold its size rect and degree. The file is opened twice: the
		// first decode only fills outWidth and outHeight, and the second reads the pixels.
		Rect rect = riv.getmImageSizeRect();
		BitmapFactory.Options options_o = new BitmapFactory.Options();
		options_o.inJustDecodeBounds = true;
		
		int degree = riv.getDegree();
		
		BitmapFactory.decodeStream(new FileInputStream(new File(imageFilePath)), null, options_o);
		
		int orgImageWidth = options_o.outWidth;
		int orgImageHeight = options_o.outHeight;
		int sampleSize = 1;
		
		// Divides the image side that will lie along the rect's longer side by that rect side,
		// swapping width and height for 90 or 270 degrees. Example: a 223 by 456 rect with no
		// rotation and a 3000 by 4000 image gives 4000 / 456 = 8.
		if(rect.width()>rect.height()){
			if(degree == 90||degree == 270){
				sampleSize = orgImageHeight/rect.width();
			}else{
				sampleSize = orgImageWidth/rect.width();
			}
		}else{
			if(degree == 90||degree == 270){
				sampleSize = orgImageWidth/rect.height();	
			}else{
				sampleSize = orgImageHeight/rect.height();	
			}	
		}
		
		// An image smaller than the rect gives 0 from the division, so it is decoded at full size.
		if (sampleSize < 1) {
			sampleSize = 1;
		}
		
		options_o.inSampleSize = sampleSize;
		options_o.inJustDecodeBounds = false;
         
		Bitmap returnBmp = BitmapFactory.decodeStream(new FileInputStream(new File(imageFilePath)), null, options_o);
		
		Log.d("sampleImage","before sampleSize=>"+sampleSize+","+returnBmp.getWidth()+","+returnBmp.getHeight());
		// rotate recycles the decoded bitmap when it makes a rotated copy, so only the returned
		// reference may be used afterwards.
		returnBmp = rotate(returnBmp, degree);
		
		// The sample size is kept as the view's tag.
		riv.setTag(sampleSize);
		
		int rectWidth = rect.width();
		int rectHeight = rect.height();
		
		// Sides that differ by at most one pixel count as a square. Example: cell 233..456 by
		// 0..223 on a 600-wide screen with density 1.5 becomes 279 by 278.
		if (Math.abs(rectWidth - rectHeight) <= 1) {
			if (rectWidth > rectHeight) {
				rectWidth = rectHeight;
			} else if (rectWidth < rectHeight) {
				rectHeight = rectWidth;
			}
		}
		
		Log.d("sampleImage","middle sampleSize=>"+sampleSize+","+returnBmp.getWidth()+","+returnBmp.getHeight()+","+rectWidth+","+rectHeight);
		
		// rect.width가 크면 height 를 가로길이에 맟춰야한다.
		// rect.height가 크면 width 를 세로길이에 맞춰야한다.
		int imageWidth = returnBmp.getWidth();
		int imageHeight = returnBmp.getHeight();
		
		// Wider rect: the width is set to the rect width and the height follows the aspect ratio,
		// with no lower bound. Example: a 500 by 375 bitmap in a 456-wide rect becomes 456 by 342.
		if (rectWidth > rectHeight) {
			// image width set to rectWidth
			float opyWidth = ((float)rectWidth/imageWidth);
			int afterHeight = (int)(imageHeight * opyWidth);
			returnBmp = Bitmap.createScaledBitmap(returnBmp,rectWidth, afterHeight, false);
		} else if (rectWidth == rectHeight) {

			// if image width > image height
			if (imageWidth > imageHeight) {
				// Square rect: the shorter image side is scaled to the rect side, and the longer
				// side is raised to at least the rect side, so the bitmap covers the whole square.
				float opyHeight = ((float) rectHeight / imageHeight);

				int afterWidth = (int) (imageWidth * opyHeight);
				if (afterWidth < rectWidth) {
					afterWidth = rectWidth;
				}

				returnBmp = Bitmap.createScaledBitmap(returnBmp, afterWidth,
						rectHeight, false);
			} else {
				float opyWidth = ((float) rectWidth / imageWidth);

				int afterHeight = (int) (imageHeight * opyWidth);
				if (afterHeight < rectHeight) {
					afterHeight = rectHeight;
				}

				returnBmp = Bitmap.createScaledBitmap(returnBmp, rectWidth,
						afterHeight, false);

			}
		} else {
			// image height set to rectHeight
			float opyHeight = ((float) rectHeight / imageHeight);

			// Taller rect: the height matches the rect, and the width scales with it but is never
			// below the rect width, so a narrow image is stretched horizontally.
			int afterWidth = (int) (imageWidth * opyHeight);
			if (afterWidth < rectWidth) {
				afterWidth = rectWidth;
			}

			returnBmp = Bitmap.createScaledBitmap(returnBmp, afterWidth,
					rectHeight, false);

		}
		
		Log.d("sampleImage","after sampleSize=>"+sampleSize+","+returnBmp.getWidth()+","+returnBmp.getHeight());
		return returnBmp;
	}
	
	/**
	 * Rotates around the bitmap centre with filtering. The input is returned as is for zero
	 * degrees, a null image, an OutOfMemoryError, or when createBitmap returns the same instance;
	 * otherwise the input is recycled and the new bitmap is returned.
	 */
	public static Bitmap rotate(final Bitmap image, final int degrees) {
		if (degrees != 0 && image != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) image.getWidth() / 2,
					(float) image.getHeight() / 2);
			try {
				Log.d("rotate","=>"+image.getWidth()+","+image.getHeight());
				final Bitmap b2 = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
				if (image != b2) {
					image.recycle();
					return b2;
				}
			} catch (final OutOfMemoryError ignored) {}
		}
		return image;
	}
	
	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Normal, mirrored or missing orientations and
	 * unreadable files all give 0. Synchronized on the class, so calls run one at a time.
	 */
	public synchronized static int getRotationDegree(String filepath) {
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (exif != null) {
			final int ori = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);

			if (ori != -1) {
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}
	
	/**
	 * Scales by density / 1.5 only when the display is wider than 480 and the density is at least
	 * 1.5. Example: at density 3.0, 100 becomes 200. Otherwise the value is returned unchanged.
	 */
	public static int getComputePixelWidth(Context context, int pixcel) {
		// 가로 480 초과, density 1.5 이상일 때 density/1.5 배로 조정
		int retval = pixcel;
		
		int width = getDeviceDisplay(context,"W");
		if( width > 480 ) {
			float factor = context.getResources().getDisplayMetrics().density;
			if( factor >= 1.5 ) {
				double factor2 = factor / 1.5;
				float fWidth = (float) (pixcel * factor2);
				int iWidth = (int)  fWidth;
				retval = iWidth;
			}
		}
		return retval;
	}

	/**
	 * Multiplies by the whole number of 480s in the display height. Example: a height of 1280
	 * gives factor 2, so 100 becomes 200, while a height of 900 leaves the value unchanged.
	 */
	public static int getComputePixelHeight(Context context, int pixcel) {
		// depthFactor => 세로 길이가 480 기준의 몇 배인지 (정수)
		int retval = pixcel;

		int depth = getDeviceDisplay(context,"H");
		if( depth > 480 ) {
			int depthFactor = (int) (depth/480);
			retval = pixcel*depthFactor;
		} 

		return retval;
	}
	
	public static float getDisplayMetricsDensity(Context context) {
		
	    return context.getResources().getDisplayMetrics().density;
		
	}
	
	/**
	 * Picks a scale from exact density values, and integer division truncates each result. Density
	 * 1.5 scales by width / 480 only for widths 540 to 719 (at 600 wide, 150 becomes 187). Density
	 * 2.0 uses 3/2 at width 720 or above 800, and width / 480 at 800 or at 540 to 719. Density 1.0
	 * uses width / 480 above 480. Any density above 2.0 uses 3/2. Other densities and unmatched
	 * widths return p unchanged.
	 */
	public static int getAdjustPixelFromScreen(Context context, int p) {
		// density 와 가로 해상도에 따라 480 기준 pixel 값을 조정
		int retval = p;

		float factor = getDisplayMetricsDensity(context);
		int width = getDeviceDisplay(context,"W");
		int height = getDeviceDisplay(context,"H");

		if(factor==1.5f){
			if(width >= 540 && width < 720) {
				return (width*p)/480;
			}
			
			return p;
		}else if(factor==2.0f){
			if(width == 720 || width > 800) {
				return (p*3)/2;
			}else if(width == 800){
				return (width*p)/480;
			}else if(width >= 540 && width < 720) {
				return (width*p)/480;
			}
			
			return p;
		}else if(factor==1.0f){
			if(width > 480) {
				retval =  (width*p)/480;	
			}else{
				retval = p;
			}
		}else if( factor > 2.0 ) {
			retval = (int) ((p*3)/2);
		} 

		return retval;
	}
	
	/**
	 * "H" returns the default display's height; any other value, including null, returns its
	 * width.
	 */
	public static int getDeviceDisplay(Context context,String type) {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display =windowManager.getDefaultDisplay();

		if("H".equals(type)) {
			return display.getHeight();
		}else{
			return display.getWidth();
		}
	}
	
	/**
	 * 물리 pixel 값을 디스플레이에 맞게 조정한 좌표값을 리턴
	 * @param context
	 * @param draggingXY
	 * @return
	 */
	public static int getAdjustPixelFromPhysicalPixel(Context context, int draggingXY) {
		// Example: at density 2.0 on a 1080-wide display, 300 becomes 225 here, then 337 after the
		// 3/2 scale in getAdjustPixelFromScreen.
		int dpPoint = getDpFromPixelOfHdpi(context, draggingXY);
		
		int absoluteXY = getAdjustPixelFromScreen(context, dpPoint);
		
		return absoluteXY;
	}
	
	/***
	 * pixel 값을 HDPI(1.5) 기준 값으로 변환
	 * @param context
	 * @return
	 */
	public static int getDpFromPixelOfHdpi(Context context, int pixcel) {

		int retval = pixcel;

		float factor = getDisplayMetricsDensity(context);

		double factor2 = 1.5 / factor;

		// Multiplies by 1.5 / density and truncates. Example: at density 3.0, 301 becomes 150.
		retval = (int) (pixcel * factor2);

		return retval;
	}
}
