/*
 * Takes one frame from a video path as a Bitmap and turns any failure into a Throwable whose
 * message carries the cause's message.
 */
package com.pelviria.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.HashMap;

public class GeneralUtil {

	public GeneralUtil() {
	}
	public  static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable
	{
	    Bitmap bitmap=null;
	    MediaMetadataRetriever mediaMetadataRetriever = null;
	    try
	    {
	      mediaMetadataRetriever = new MediaMetadataRetriever();
	      // From API 14 on, the overload that takes a header map is used, here with an empty map;
	      // older versions use the plain path overload.
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	        mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
	      else
	        mediaMetadataRetriever.setDataSource(videoPath);
	      // The no-argument call lets the retriever pick the frame itself and may return null.
	      bitmap = mediaMetadataRetriever.getFrameAtTime();

	      return bitmap;
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"+ e.getMessage());
	    }
	    finally
	    {
	      // Runs after both the return and the rethrow, so the retriever is released on every
	      // path; the null check covers a constructor that failed.
	      if (mediaMetadataRetriever != null)
	      {
	        mediaMetadataRetriever.release();
	      }
	    }
	  }

}
