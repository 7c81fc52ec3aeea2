/*
 * libpudingsns: the native side of com.eltarix.pudding.lib.ImageProcLib.
 *
 * makeCropImage turns, crops and scales a photo (JPEG or PNG) to the upload size.
 * initLayoutImage / pushLayoutImageArray compose a collage of 2 to 4 pictures on one canvas.
 * The gl* functions are a stand-in for the GL renderer (see the section below).
 *
 * Built by the Maven build with gcc (pom.xml, execution "pudingsns") against libjpeg and libpng.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include <png.h>

#define LOGE(...) (fprintf(stderr, "pudingsns: " __VA_ARGS__), fputc('\n', stderr))

#define JPEG_QUALITY 95
/* RectImageViewFactory gives the collage cells in a 456x456 base square */
#define LAYOUT_BASE 456

typedef struct {
	int width;
	int height;
	unsigned char *rgb;	/* width * height * 3, rows top to bottom */
} image_t;

/* All state below is guarded by g_lock: makeCropImage and the layout calls run on worker
 * threads, the gl* calls on the GL thread. */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* The image the filter screen works on: the last crop kept in memory, or the collage. */
static image_t *g_image = NULL;

/* The collage being composed; it is g_image while it is the current image. */
static struct {
	image_t *canvas;
	int count;		/* images in the collage */
	int type;		/* layout type 1..4 */
	int next;		/* cell of the next pushed image */
	int displayWidth;	/* width of the editor's workspace, for the log */
} g_layout;

/* State kept by the GL renderer stand-in (see the section at the end). */
static struct {
	char shaderPath[1024];
	int surfaceWidth, surfaceHeight;
	int pushed;		/* the current image was pushed to the view */
	int angle, filter, frame;
	int tiltShiftMode, miniature;
	float tiltX, tiltY, tiltSpace1, tiltSpace2, tiltBlur;
} g_gl;

static image_t *image_new(int width, int height)
{
	image_t *img = malloc(sizeof(image_t));
	img->width = width;
	img->height = height;
	img->rgb = malloc((size_t) width * height * 3);
	memset(img->rgb, 0xff, (size_t) width * height * 3);	/* white, as behind the editor's image */
	return img;
}

static void image_free(image_t *img)
{
	if (img != NULL) {
		free(img->rgb);
		free(img);
	}
}

/* ---------------------------------------------------------------- files */

struct jpeg_error_ctx {
	struct jpeg_error_mgr pub;
	jmp_buf jump;
};

/* libjpeg's default handler exits the process; this one returns to the caller's setjmp. */
static void jpeg_error_exit(j_common_ptr cinfo)
{
	(*cinfo->err->output_message)(cinfo);
	longjmp(((struct jpeg_error_ctx *) cinfo->err)->jump, 1);
}

static image_t *read_jpeg(FILE *fp)
{
	struct jpeg_decompress_struct cinfo;
	struct jpeg_error_ctx jerr;
	image_t *volatile img = NULL;

	cinfo.err = jpeg_std_error(&jerr.pub);
	jerr.pub.error_exit = jpeg_error_exit;
	if (setjmp(jerr.jump)) {
		jpeg_destroy_decompress(&cinfo);
		image_free(img);
		return NULL;
	}
	jpeg_create_decompress(&cinfo);
	jpeg_stdio_src(&cinfo, fp);
	jpeg_read_header(&cinfo, TRUE);
	cinfo.out_color_space = JCS_RGB;
	jpeg_start_decompress(&cinfo);
	img = image_new(cinfo.output_width, cinfo.output_height);
	while (cinfo.output_scanline < cinfo.output_height) {
		JSAMPROW row = img->rgb + (size_t) cinfo.output_scanline * img->width * 3;
		jpeg_read_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_decompress(&cinfo);
	jpeg_destroy_decompress(&cinfo);
	return img;
}

/* Transparent parts of a PNG are laid on white. */
static image_t *read_png(FILE *fp)
{
	png_image png;
	png_color white = { 0xff, 0xff, 0xff };
	image_t *img = NULL;

	memset(&png, 0, sizeof(png));
	png.version = PNG_IMAGE_VERSION;
	if (!png_image_begin_read_from_stdio(&png, fp)) {
		LOGE("png: %s", png.message);
		return NULL;
	}
	png.format = PNG_FORMAT_RGB;
	img = image_new(png.width, png.height);
	if (!png_image_finish_read(&png, &white, img->rgb, 0, NULL)) {
		LOGE("png: %s", png.message);
		image_free(img);
		return NULL;
	}
	return img;
}

/* The format is told by the file's first bytes, not its name. */
static image_t *read_image(const char *path)
{
	unsigned char magic[4] = { 0 };
	image_t *img = NULL;
	FILE *fp = fopen(path, "rb");

	if (fp == NULL) {
		LOGE("cannot open %s", path);
		return NULL;
	}
	fread(magic, 1, sizeof(magic), fp);
	rewind(fp);
	if (magic[0] == 0xff && magic[1] == 0xd8) {
		img = read_jpeg(fp);
	} else if (magic[0] == 0x89 && magic[1] == 'P' && magic[2] == 'N' && magic[3] == 'G') {
		img = read_png(fp);
	} else {
		LOGE("not a JPEG or PNG file: %s", path);
	}
	fclose(fp);
	return img;
}

static int write_jpeg(const image_t *img, const char *path)
{
	struct jpeg_compress_struct cinfo;
	struct jpeg_error_ctx jerr;
	FILE *fp = fopen(path, "wb");

	if (fp == NULL) {
		LOGE("cannot write %s", path);
		return 0;
	}
	cinfo.err = jpeg_std_error(&jerr.pub);
	jerr.pub.error_exit = jpeg_error_exit;
	if (setjmp(jerr.jump)) {
		jpeg_destroy_compress(&cinfo);
		fclose(fp);
		return 0;
	}
	jpeg_create_compress(&cinfo);
	jpeg_stdio_dest(&cinfo, fp);
	cinfo.image_width = img->width;
	cinfo.image_height = img->height;
	cinfo.input_components = 3;
	cinfo.in_color_space = JCS_RGB;
	jpeg_set_defaults(&cinfo);
	jpeg_set_quality(&cinfo, JPEG_QUALITY, TRUE);
	jpeg_start_compress(&cinfo, TRUE);
	while (cinfo.next_scanline < cinfo.image_height) {
		JSAMPROW row = img->rgb + (size_t) cinfo.next_scanline * img->width * 3;
		jpeg_write_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_compress(&cinfo);
	jpeg_destroy_compress(&cinfo);
	return fclose(fp) == 0;
}

/* ---------------------------------------------------------------- drawing */

/* Whole clockwise quarter turns in an angle in degrees: 0 to 3. */
static int quarter_turns(int degrees)
{
	return ((degrees / 90) % 4 + 4) % 4;
}

static int turned_width(const image_t *img, int turns)
{
	return (turns & 1) ? img->height : img->width;
}

static int turned_height(const image_t *img, int turns)
{
	return (turns & 1) ? img->width : img->height;
}

/*
 * Reads the point (x, y) of src turned clockwise by the given quarter turns, both in pixel
 * units with (0, 0) at the top left corner, with bilinear filtering, into sum.
 * Returns 0, adding nothing, when the point lies outside the turned image.
 */
static int sample_turned(const image_t *src, int turns, float x, float y, float *sum)
{
	float sx, sy, fx, fy;
	int x0, y0, x1, y1, c;
	const unsigned char *p00, *p01, *p10, *p11;

	if (x < 0 || y < 0 || x >= turned_width(src, turns) || y >= turned_height(src, turns))
		return 0;
	switch (turns) {
	case 1: sx = y; sy = src->height - x; break;
	case 2: sx = src->width - x; sy = src->height - y; break;
	case 3: sx = src->width - y; sy = x; break;
	default: sx = x; sy = y; break;
	}
	sx -= 0.5f;
	sy -= 0.5f;
	x0 = (int) floorf(sx);
	y0 = (int) floorf(sy);
	fx = sx - x0;
	fy = sy - y0;
	x1 = x0 + 1 < src->width ? x0 + 1 : src->width - 1;
	y1 = y0 + 1 < src->height ? y0 + 1 : src->height - 1;
	if (x0 < 0) x0 = 0;
	if (y0 < 0) y0 = 0;
	p00 = src->rgb + ((size_t) y0 * src->width + x0) * 3;
	p01 = src->rgb + ((size_t) y0 * src->width + x1) * 3;
	p10 = src->rgb + ((size_t) y1 * src->width + x0) * 3;
	p11 = src->rgb + ((size_t) y1 * src->width + x1) * 3;
	for (c = 0; c < 3; c++) {
		sum[c] += (p00[c] * (1 - fx) + p01[c] * fx) * (1 - fy)
				+ (p10[c] * (1 - fx) + p11[c] * fx) * fy;
	}
	return 1;
}

/*
 * Fills the dst rect [left, right) x [top, bottom) from src turned clockwise by turns quarter
 * turns: dst pixel (left + i, top + j) shows the turned image's point
 * (originX + (i + 0.5) * stepX, originY + (j + 0.5) * stepY).
 * When a dst pixel spans more than one source pixel, up to 4x4 points are averaged.
 * Pixels the image does not reach keep their color.
 */
static void draw_turned(image_t *dst, int left, int top, int right, int bottom, const image_t *src,
		int turns, float stepX, float stepY, float originX, float originY)
{
	int nx = stepX >= 4 ? 4 : (stepX > 1 ? (int) ceilf(stepX) : 1);
	int ny = stepY >= 4 ? 4 : (stepY > 1 ? (int) ceilf(stepY) : 1);
	int i, j, a, b, c, hits;
	float sum[3], x, y;

	if (left < 0) left = 0;
	if (top < 0) top = 0;
	if (right > dst->width) right = dst->width;
	if (bottom > dst->height) bottom = dst->height;
	for (j = top; j < bottom; j++) {
		for (i = left; i < right; i++) {
			sum[0] = sum[1] = sum[2] = 0;
			hits = 0;
			for (b = 0; b < ny; b++) {
				y = originY + (j - top + (b + 0.5f) / ny) * stepY;
				for (a = 0; a < nx; a++) {
					x = originX + (i - left + (a + 0.5f) / nx) * stepX;
					hits += sample_turned(src, turns, x, y, sum);
				}
			}
			if (hits > 0) {
				unsigned char *p = dst->rgb + ((size_t) j * dst->width + i) * 3;
				for (c = 0; c < 3; c++)
					p[c] = (unsigned char) (sum[c] / hits + 0.5f);
			}
		}
	}
}

/* Makes img the filter screen's image, to be shown after glPushImage. Called with g_lock held. */
static void set_current_image(image_t *img)
{
	if (g_image != img) {
		if (g_layout.canvas == g_image)
			g_layout.canvas = NULL;
		image_free(g_image);
		g_image = img;
	}
	g_gl.pushed = 0;
}

/* ---------------------------------------------------------------- crop */

/*
 * Callers pass (path, angle, width, height, dstWidth, dstHeight, offsetX, offsetY, resultPath):
 * the photo turned by angle (clockwise) was shown width x height in the crop frame, whose crop
 * square starts at (offsetX, offsetY) and is as many units wide as the result (1280 for 1280).
 * An empty resultPath keeps the result in memory for the filter screen (glPushImage).
 */
JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_makeCropImage(JNIEnv *env, jclass clazz,
		jstring rawPath, jint angle, jint width, jint height, jint dstWidth, jint dstHeight,
		jint offsetX, jint offsetY, jstring resultPath)
{
	const char *path = (*env)->GetStringUTFChars(env, rawPath, NULL);
	const char *result = (*env)->GetStringUTFChars(env, resultPath, NULL);
	image_t *src = NULL;

	if (width <= 0 || height <= 0 || dstWidth <= 0 || dstHeight <= 0)
		LOGE("crop of %s skipped: shown %dx%d, result %dx%d", path, width, height, dstWidth, dstHeight);
	else
		src = read_image(path);
	if (src != NULL) {
		int turns = quarter_turns(angle);
		float stepX = (float) turned_width(src, turns) / width;
		float stepY = (float) turned_height(src, turns) / height;
		image_t *dst = image_new(dstWidth, dstHeight);

		draw_turned(dst, 0, 0, dstWidth, dstHeight, src, turns, stepX, stepY,
				offsetX * stepX, offsetY * stepY);
		image_free(src);
		if (result[0] == '\0') {
			pthread_mutex_lock(&g_lock);
			set_current_image(dst);
			pthread_mutex_unlock(&g_lock);
		} else {
			write_jpeg(dst, result);
			image_free(dst);
		}
	}
	(*env)->ReleaseStringUTFChars(env, rawPath, path);
	(*env)->ReleaseStringUTFChars(env, resultPath, result);
}

/* ---------------------------------------------------------------- layout */

/* [image count - 2][layout type - 1][image index] = { left, top, right, bottom }, in LAYOUT_BASE
 * units: the cells of RectImageViewFactory.createRectImageViewList, in the same order. */
static const short layout_cells[3][4][4][4] = {
	{	/* 2 images */
		{ { 0, 0, 150, 456 }, { 160, 0, 456, 456 } },
		{ { 0, 0, 456, 150 }, { 0, 160, 456, 456 } },
		{ { 0, 0, 223, 456 }, { 233, 0, 456, 456 } },
		{ { 0, 0, 456, 223 }, { 0, 233, 456, 456 } },
	},
	{	/* 3 images */
		{ { 0, 0, 456, 150 }, { 306, 160, 456, 456 }, { 0, 160, 296, 456 } },
		{ { 0, 0, 223, 456 }, { 233, 0, 456, 223 }, { 233, 233, 456, 456 } },
		{ { 0, 0, 150, 223 }, { 160, 0, 456, 456 }, { 0, 233, 150, 456 } },
		{ { 0, 0, 223, 223 }, { 233, 0, 456, 223 }, { 0, 233, 456, 456 } },
	},
	{	/* 4 images */
		{ { 0, 0, 223, 223 }, { 233, 0, 456, 223 }, { 233, 233, 456, 456 }, { 0, 233, 223, 456 } },
		{ { 0, 0, 223, 456 }, { 233, 0, 456, 146 }, { 233, 155, 456, 301 }, { 233, 310, 456, 456 } },
		{ { 0, 0, 146, 146 }, { 155, 0, 456, 456 }, { 0, 310, 146, 456 }, { 0, 155, 146, 301 } },
		{ { 0, 0, 223, 291 }, { 233, 0, 456, 155 }, { 233, 165, 456, 456 }, { 0, 301, 223, 456 } },
	},
};

/*
 * Callers pass (imageCount, layoutType, canvasWidth, canvasHeight, editorDisplayWidth).
 * Starts a white canvas; the images follow one per pushLayoutImageArray, in cell order.
 */
JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_initLayoutImage(JNIEnv *env, jclass clazz,
		jint count, jint type, jint canvasWidth, jint canvasHeight, jint displayWidth)
{
	image_t *canvas = image_new(canvasWidth, canvasHeight);

	pthread_mutex_lock(&g_lock);
	set_current_image(canvas);
	g_layout.canvas = canvas;
	g_layout.count = count;
	g_layout.type = type;
	g_layout.next = 0;
	g_layout.displayWidth = displayWidth;
	pthread_mutex_unlock(&g_lock);
}

/*
 * Callers pass (argbPixels, rotate, editImageWidth, editImageHeight, rectWidth, rectHeight,
 * editPositionLeft, editPositionTop, pixelWidth, pixelHeight): the picture, turned clockwise by
 * rotate, was shown editImageWidth x editImageHeight in a rectWidth x rectHeight cell of the
 * layout editor, moved left and up by the edit positions. That view of it fills the next cell
 * of the canvas. An empty array (a picture that did not decode) leaves its cell white.
 */
JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_pushLayoutImageArray(JNIEnv *env, jclass clazz,
		jintArray dataArray, jint rotate, jint editImageWidth, jint editImageHeight, jint rectWidth,
		jint rectHeight, jint editPositionLeft, jint editPositionTop, jint pixelWidth, jint pixelHeight)
{
	int index, i;

	pthread_mutex_lock(&g_lock);
	index = g_layout.next++;
	if (g_layout.canvas != NULL && g_layout.count >= 2 && g_layout.count <= 4
			&& g_layout.type >= 1 && g_layout.type <= 4 && index < g_layout.count
			&& pixelWidth > 0 && pixelHeight > 0 && editImageWidth > 0 && editImageHeight > 0) {
		const short *cell = layout_cells[g_layout.count - 2][g_layout.type - 1][index];
		image_t *canvas = g_layout.canvas;
		int left = cell[0] * canvas->width / LAYOUT_BASE;
		int top = cell[1] * canvas->height / LAYOUT_BASE;
		int right = cell[2] * canvas->width / LAYOUT_BASE;
		int bottom = cell[3] * canvas->height / LAYOUT_BASE;
		image_t *src = image_new(pixelWidth, pixelHeight);
		jint *argb = (*env)->GetIntArrayElements(env, dataArray, NULL);
		int turns = quarter_turns(rotate);
		/* turned picture units per shown unit, then shown units per canvas pixel */
		float unitX = (float) turned_width(src, turns) / editImageWidth;
		float unitY = (float) turned_height(src, turns) / editImageHeight;

		for (i = 0; i < pixelWidth * pixelHeight; i++) {
			unsigned int p = (unsigned int) argb[i], alpha = p >> 24, c;
			for (c = 0; c < 3; c++) {
				unsigned int v = (p >> (16 - 8 * c)) & 0xff;
				src->rgb[i * 3 + c] = (unsigned char) ((v * alpha + 0xff * (0xff - alpha)) / 0xff);
			}
		}
		(*env)->ReleaseIntArrayElements(env, dataArray, argb, JNI_ABORT);
		draw_turned(canvas, left, top, right, bottom, src, turns,
				unitX * rectWidth / (right - left), unitY * rectHeight / (bottom - top),
				editPositionLeft * unitX, editPositionTop * unitY);
		image_free(src);
	} else {
		LOGE("layout image %d not placed (count %d, type %d, display width %d, %dx%d)", index,
				g_layout.count, g_layout.type, g_layout.displayWidth, pixelWidth, pixelHeight);
	}
	pthread_mutex_unlock(&g_lock);
}

/* ---------------------------------------------------------------- GL renderer stand-in */

/*
 * STAND-IN FOR THE GL RENDERER. The real renderer draws the image through OpenGL ES shaders
 * (filter, frame, angle, tilt-shift) into GLFILTERView's surface. No GL context can be had on
 * this build's host, so these functions only keep the state the calls set; glDrawFrame and
 * glClearFrame draw nothing, and glSaveImage writes the pushed image (crop or collage), turned
 * by the set angle and scaled to the asked size, without filter, frame or tilt-shift.
 */

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSurfaceCreated(JNIEnv *env, jclass clazz, jstring shaderPath)
{
	const char *path = (*env)->GetStringUTFChars(env, shaderPath, NULL);

	pthread_mutex_lock(&g_lock);
	snprintf(g_gl.shaderPath, sizeof(g_gl.shaderPath), "%s", path);
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, shaderPath, path);
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSurfaceChanged(JNIEnv *env, jclass clazz, jint width, jint height)
{
	pthread_mutex_lock(&g_lock);
	g_gl.surfaceWidth = width;
	g_gl.surfaceHeight = height;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glPushImage(JNIEnv *env, jclass clazz)
{
	pthread_mutex_lock(&g_lock);
	g_gl.pushed = g_image != NULL;
	pthread_mutex_unlock(&g_lock);
}

/* Nothing to draw without GL: the state set above is what a frame would be drawn from. */
JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glDrawFrame(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glClearFrame(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSetAngle(JNIEnv *env, jclass clazz, jint degrees)
{
	pthread_mutex_lock(&g_lock);
	g_gl.angle = degrees;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSetFilter(JNIEnv *env, jclass clazz, jint filter)
{
	pthread_mutex_lock(&g_lock);
	g_gl.filter = filter;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSetFrame(JNIEnv *env, jclass clazz, jint index)
{
	pthread_mutex_lock(&g_lock);
	g_gl.frame = index;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSetTiltShiftInfo(JNIEnv *env, jclass clazz, jint mode, jint miniature)
{
	pthread_mutex_lock(&g_lock);
	g_gl.tiltShiftMode = mode;
	g_gl.miniature = miniature;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSetTiltShiftData(JNIEnv *env, jclass clazz,
		jfloat x, jfloat y, jfloat space1, jfloat space2, jfloat blur)
{
	pthread_mutex_lock(&g_lock);
	g_gl.tiltX = x;
	g_gl.tiltY = y;
	g_gl.tiltSpace1 = space1;
	g_gl.tiltSpace2 = space2;
	g_gl.tiltBlur = blur;
	pthread_mutex_unlock(&g_lock);
}

/* Writes the pushed image as a width x height JPEG at path; false when nothing was pushed or the
 * file could not be written. */
JNIEXPORT jboolean JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSaveImage(JNIEnv *env, jclass clazz,
		jstring path, jint width, jint height)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	int ok = 0;

	pthread_mutex_lock(&g_lock);
	if (g_gl.pushed && g_image != NULL) {
		int turns = quarter_turns(g_gl.angle);
		image_t *out = image_new(width, height);

		draw_turned(out, 0, 0, width, height, g_image, turns,
				(float) turned_width(g_image, turns) / width,
				(float) turned_height(g_image, turns) / height, 0, 0);
		ok = write_jpeg(out, file);
		image_free(out);
	}
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, path, file);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* The surface's GL objects are gone; the image stays for the next surface. */
JNIEXPORT void JNICALL Java_com_eltarix_pudding_lib_ImageProcLib_glSurfaceDestory(JNIEnv *env, jclass clazz)
{
	pthread_mutex_lock(&g_lock);
	g_gl.surfaceWidth = 0;
	g_gl.surfaceHeight = 0;
	pthread_mutex_unlock(&g_lock);
}
