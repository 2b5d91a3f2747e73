package com.jalritix.android.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.base.android.library.utils.UtilsPro;
import com.jalritix.android.general.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImgCache {
	private Context ctx;
	

	// ---------------------------------------------------------------------
	public ImgCache(Context ctx){
		this.ctx= ctx;
	}
	
	public Drawable getImg(String imgPath){
		Drawable ret = null;
		if(imgPath != null){
			ret = getFromInternalStorage(imgPath);
		}
		return ret; 
	}
	
	// ---------------------------------------------------------------------
	/**
	 * This method will get the image directly from the internal storage of the application.
	 * @param path
	 * @return The cached image, or null if not available
	 */
	private Drawable getFromInternalStorage(String path){
		try {
			if (ctx != null) {
				// The file name is the hash of the decoded URL, so encoded and decoded forms of a
				// URL map to one file. Different URLs can share a hash.
				String org = URLDecoder.decode(path, "UTF-8");
				String file = String.valueOf(org.hashCode());

				BitmapDrawable bit;
				String paths = ctx.getFilesDir() + "/" + file;

				// Older SDKs load the file with the plain BitmapDrawable constructor
				if(android.os.Build.VERSION.SDK_INT > 4 ){
					bit= UtilsPro.getDrawableFromPath(ctx.getResources(), paths);
				}else{
					bit= new BitmapDrawable(paths);
				}

				// A missing file gives a drawable with a null bitmap, and the method returns null.
				if(bit.getBitmap() != null){
					// Touching the modification time marks the file as recently used.
					new File(ctx.getFilesDir() + "/" + file).setLastModified(System.currentTimeMillis());
					return bit.getCurrent();
				}
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			// Running out of memory while decoding is treated as a cache miss.
			L.d("ImgCache", "getFromInternalStorage", "OutOfMemoryError trying to download: "+path);
		}
		return null;
	}
	
	public void cleanImgCache (){
		ctx = null;
	}
	
	
}// ImgCache
