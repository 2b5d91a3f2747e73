/*
 * Wraps a CategoryAlert for list display and loads a greyscale logo from the path of its first
 * media entry. The constructor tries the image cache first and, on a miss, starts a download whose
 * result comes back to the inner handler as HANDLER_IMAGE. That handler greyscales the drawable
 * and, if an adapter handler is set, sends it a message with what 1 and this item's id in arg1.
 * getImage falls back to a placeholder drawable when no logo is held.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.core.items.CategoryAlert;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;

import java.io.IOException;

public class ListItemCategoryAlert {

	private int id;
	private Drawable image;
	private String path;
	private Context ctx;
	private Handler adapterHandler;
	private CategoryAlert category;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this item, so
	 * construction must happen on a thread that has a Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_IMAGE:
				if (msg.obj != null) {
					image = (Drawable) msg.obj;
					image = BaseUtils.convertToGrayscale(image);
					if (adapterHandler != null) {
						Message m = new Message();
						m.what = 1;
						// arg1 carries this item's id so the receiver can tell which row's image
						// changed.
						m.arg1 = id;
						adapterHandler.sendMessage(m);
					}
				}
			    break;

			}
		};
	};

	public static final int HANDLER_IMAGE = 1;

	public ListItemCategoryAlert(Context context,       
			CategoryAlert category) {
		this.ctx = context;
		this.category = category;
		// Only the first media entry is used. With no media the path stays null, and no logo is
		// loaded.
		if (category.getMedias()!=null && category.getMedias().length > 0){
			path = category.getMedias()[0].getAbsoluteMediaPath();
		}
		// Runs during construction, before setAdapterHandler can be called. A cache hit therefore
		// sends no message, and only a download that finishes after the handler is set will notify
		// the adapter.
		this.initLogo();
	}

	private void initLogo() {
		try {
			if (path != null) {
				try {
				image = ApplicationContext.getInstance().getImgCache(ctx)
						.getImg(this.path);
				} catch (OutOfMemoryError e){
					// do nothing
				}
				if (image == null) {
					Utils.downloadImage(null, path, null, null,
							handler, HANDLER_IMAGE,
							this.ctx, 0, Constants.LOGO);
				} else

					this.image = BaseUtils.convertToGrayscale(image);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public Drawable getImage() {
		if (image == null) {
			// The placeholder is stored in image, so later calls return it without another lookup.
			// A download that finishes later still replaces it.
			this.image = ctx.getResources().getDrawable(R.drawable.no_img_yet);
			return image;
		} else {
			return image;
		}
	}


	public String getName(){
		return category!=null?category.getName():null;
	}
	
	public int getCategoryId() {
		return category!=null?category.getCatId():0;
	}
	
	public boolean hasChildNodes() {
		return category!=null?category.isHasChilNodes():false;

	}
	
	public int getAlertItemType() {
		// Without a category, the alert item type is 4.
		return category!=null?category.getAlertItemType():4;
	}
	
	public CategoryAlert getCategoryAlert() {
		return category;
	}
	
	/*
	 * GETTERS & SETTERS
	 */

	/**
	 * @return the adapterHandler
	 */
	public Handler getAdapterHandler() {
		return adapterHandler;
	}

	/**
	 * @param adapterHandler
	 *            the adapterHandler to set
	 */
	public void setAdapterHandler(Handler adapterHandler) {
		this.adapterHandler = adapterHandler;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void resetImage() {
		// After a reset, the next getImage call returns the placeholder. No new download is
		// started.
		this.image = null;
	}

}
