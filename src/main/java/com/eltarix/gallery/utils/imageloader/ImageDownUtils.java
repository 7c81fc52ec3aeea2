package com.eltarix.gallery.utils.imageloader;

import android.widget.ProgressBar;

import java.io.InputStream;
import java.io.OutputStream;

public class ImageDownUtils {

	/**
	 * Copies in 1024-byte chunks and sets the bar to the running byte total, so the bar's max
	 * should be the expected length. Any exception ends the copy and is rethrown unchecked.
	 */
	public static void CopyStream(InputStream is, OutputStream os, ProgressBar aProgressBar)
    {
        try
        {
            final int buffer_size=1024;
            int imSize = 0;
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              imSize += count;
              aProgressBar.setProgress(imSize);
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
}
