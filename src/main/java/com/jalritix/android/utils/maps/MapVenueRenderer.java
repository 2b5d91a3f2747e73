/*
 * Draws each venue cluster item on a Google map with a placeholder bubble icon, then swaps in a
 * bubble built from the venue's logo once it has downloaded. Image responses from the Volley image
 * loader are posted to a HandlerThread that puts them on a blocking queue. A separate render
 * thread takes them from that queue and composes the bubble with the shared BubbleIconGenerator.
 * It then posts the icon change back to the main thread, where markers are updated. A per-branch
 * flag, reset when a marker is about to be created, keeps a second download from starting for the
 * same marker. onDestroy stops both threads and recycles the generator.
 */
package com.jalritix.android.utils.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.base.android.library.utils.App;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.items.MapVenueItem;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MapVenueRenderer extends MyDefaultClusterRenderer<MapVenueItem>
{
    private final BlockingQueue<MarkerDescriptor> mQueue = new LinkedBlockingQueue<>();
    /**
     * Keyed by branch ID: false once marker options are prepared, true once a logo download has
     * been requested for that marker.
     */
    private SparseBooleanArray mMarkersRendered = new SparseBooleanArray();
    private final Handler mMainHandler;
    private final Context mContext;
    private final BubbleIconGenerator mIconGenerator;
    private final Renderer mRenderer;
    private final BitmapDescriptor mLoadingIcon;
    private final HandlerThread mAddThread;
    private final Handler mAddHandler;


    public MapVenueRenderer(Context context, GoogleMap map, ClusterManager<MapVenueItem> clusterManager)
    {
        super(context, map, clusterManager);
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());

        lo("MapVenueRenderer Constructor");

        // Producer tasks run on this thread, which keeps queue insertion off the main thread.
        mAddThread = new HandlerThread("addThread");
        mAddThread.start();
        mAddHandler = new Handler(mAddThread.getLooper());

        lo("MapVenueRenderer created addHandler");

        // The render thread blocks on the same queue the producers fill. It runs until
        // Renderer.interrupt puts the exit descriptor in that queue.
        mRenderer = new Renderer(mQueue);
        new Thread(mRenderer, "renderThread").start();

        mIconGenerator = new BubbleIconGenerator(context.getApplicationContext());
        // The placeholder icon is built once from a resource image and reused for every new
        // marker. Later setImage calls with downloaded bitmaps replace the image in the generator.
        mIconGenerator.setImage(R.drawable.no_img_yet);
        mLoadingIcon = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon());
    }

    public void onDestroy()
    {
        if (mAddThread != null)
        {
            // quit ends the add thread's looper, so Producer tasks still waiting there are not
            // run.
            if (mAddThread.isAlive() && !mAddThread.isInterrupted())
            {
                mAddThread.quit();
            }
        }

        if (mRenderer != null)
        {
            if (!mRenderer.isInterrupted())
            {
                // This is Renderer's own interrupt, not Thread.interrupt: it clears queued work
                // and puts the exit descriptor in the queue.
                mRenderer.interrupt();
            }
        }

        // After this makeIcon returns null, so a render that reaches it later posts no icon.
        mIconGenerator.recycle();
    }

    @Override
    protected void onBeforeClusterItemRendered(MapVenueItem item, final MarkerOptions markerOptions)
    {
        super.onBeforeClusterItemRendered(item, markerOptions);
        int branchID = item.getBranchID();
        lo("onBeforeClusterItemRendered " + branchID);

        // The title carries the branch ID as text, and every marker starts with the shared loading
        // icon.
        markerOptions
                .title(String.valueOf(item.getBranchID()))
                .icon(mLoadingIcon);
        // Resetting the flag to false lets onClusterItemRendered fetch the logo again for this
        // newly created marker.
        mMarkersRendered.put(branchID, false);
    }

    @Override
    protected void onClusterItemRendered(MapVenueItem item, final Marker marker)
    {
        super.onClusterItemRendered(item, marker);

        String url = Utils.getImagePath(null, item.getImgPath(), null, mContext, Constants.LOGO);
        final int id = item.getBranchID();

        lo("onClusterItemRendered " + id + " " + url);

        // A marker already handled since its last onBeforeClusterItemRendered keeps its current
        // icon and starts no new request.
        if (mMarkersRendered.get(id))
        {
            lo("- marker already rendered");
            return;
        }
        mMarkersRendered.put(id, true);
        lo("- download new icon");

        App.getImageLoader().get(url, new ImageLoader.ImageListener()
        {
            // A failed download is ignored, so the marker keeps the loading icon.
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b)
            {
                // Volley's image listener can report a response with no bitmap before the image
                // arrives; only a real bitmap is queued.
                if (imageContainer.getBitmap() != null)
                {
                    MarkerDescriptor md = new MarkerDescriptor();
                    md.id = id;
                    md.marker = marker;
                    md.bitmap = imageContainer.getBitmap();

                    lo("Volley - got bitmap " + md.id);
                    // Queue the marker for rendering from the add thread
                    mAddHandler.post(new Producer(md));
                }
            }
        });
    }

    private class Producer implements Runnable
    {
        final MarkerDescriptor md;

        public Producer(MarkerDescriptor md)
        {
            lo("Producer constructor " + md.id);
            this.md = md;
        }

        @Override
        public void run()
        {
            try
            {
                lo("Producer put in queue " + md.id);
                // mQueue has no capacity bound, so put returns at once. If the thread is
                // interrupted while waiting, the stack trace is printed and this descriptor is
                // dropped.
                mQueue.put(md);
                lo("Producer - is in queue " + md.id);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    private class Renderer implements Runnable
    {
        boolean isWorking = true;
        /**
         * A unique instance compared by identity, so it cannot match a real descriptor.
         */
        private final MarkerDescriptor EXIT_DESCRIPTOR = new MarkerDescriptor();
        final BlockingQueue<MarkerDescriptor> mQueue;

        Renderer(BlockingQueue<MarkerDescriptor> queue)
        {
            mQueue = queue;
        }

        @Override
        public void run()
        {
            MarkerDescriptor md;

            try
            {
                // The loop ends when isWorking is false before the next take, or when the exit
                // descriptor is taken.
                while (isWorking)
                {
                    md = mQueue.take();
                    if (md == EXIT_DESCRIPTOR)
                    {
                        break;
                    }
                    render(md);
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // Sets the render thread's interrupt flag as it exits.
            Thread.currentThread().interrupt();
        }

        public void interrupt()
        {
            isWorking = false;
            // Clearing first drops pending icon work, so the exit descriptor does not wait behind
            // it.
            mQueue.clear();
            try
            {
                mQueue.put(EXIT_DESCRIPTOR);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        public boolean isInterrupted()
        {
            return !isWorking;
        }

        private void render(final MarkerDescriptor md)
        {
            lo("Renderer render " + md.id);
            // setImage(Bitmap) marks the downloaded bitmap as one the generator must not recycle.
            mIconGenerator.setImage(md.bitmap);
            Bitmap icon = mIconGenerator.makeIcon();

            // makeIcon returns null once the generator is recycled, so this check covers both a
            // missing icon and a recycled one.
            if (icon != null && !icon.isRecycled())
            {
                // The descriptor is built on the render thread; only the setIcon call is posted to
                // the main thread.
                final BitmapDescriptor iconR = BitmapDescriptorFactory.fromBitmap(icon);
                lo("Renderer -  has icon" + md.id);

                mMainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lo("display icon " + md.id);
                        try
                        {
                            // An IllegalArgumentException from setIcon is swallowed, and that
                            // marker keeps its current icon.
                            md.marker.setIcon(iconR);
                        }
                        catch (IllegalArgumentException e)
                        {}
                    }
                });
            }
        }
    }

    /**
     * Pairs one downloaded logo with the marker to update; id appears only in log messages.
     */
    private class MarkerDescriptor
    {
        int id;
        Marker marker;
        Bitmap bitmap;
    }

    /**
     * Logging hook whose body is empty, so lo calls produce no output.
     */
    private void lo(String message)
    {
    }
}
