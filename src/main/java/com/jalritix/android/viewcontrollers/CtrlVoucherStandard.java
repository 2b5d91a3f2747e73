/*
 * Builds the on-screen view for one voucher: getVoucherView inflates the layout, binds its
 * widgets, wires the refresh button and fills everything from the Voucher held by the base class.
 * The barcode area is chosen by priority in setMedia. A voucher with a barcode URL gets a
 * downloaded image; otherwise one with a barcode type gets a barcode drawn locally with ZXing in
 * that format; otherwise one with an offer code gets a QR code of it. The saved barcode URL links
 * setMedia, the empty-code error report in populateDetails, and the refresh button, which
 * re-requests the same image after a failed download.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.ErrorReport;
import com.jalritix.android.v3.items.Voucher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class CtrlVoucherStandard extends BaseCtrlVoucher implements View.OnClickListener{
	private TextView tradingName;
	private TextView offerTitle;
	
	private TextView addressTV;
	private TextView addressTV2;
	
	private TextView codeTV;
	private TextView barcodeCode;
	private TextView tFinishCodeMsg;	
	private TextView tCurrentDate;
	
	private View barcodeContainer;
	
	private NetworkImageView venueIV;	
	private NetworkImageView iBarCode;
	private ImageView iBarCodeGenerated;
	
	private ProgressBar pBarcode;
	private Button bRefreshBarcode;
	
	/**
	 * Opaque ARGB colours for set and unset matrix cells in the pixel arrays built below.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	/**
	 * Assigned only when the voucher supplies a barcode URL, so it stays null for generated and QR
	 * barcodes; populateDetails and onClick both read it.
	 */
	private String mBarCodeUrl=null;
	
	private LayoutInflater mInflater;
	private Context context;
	
	public CtrlVoucherStandard(Context context, Voucher voucher) {
		super(context, voucher);
		this.context =context;
		// The inflater is built from the base class's mContext, not from the context field
		// assigned just above.
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public View getVoucherView() {
		// Inflated with no parent, so the view is not attached anywhere; the caller places the
		// returned root.
		mRootLayout= mInflater.inflate(R.layout.view_voucher_standard, null);
		// Order matters: initListeners and populateDetails both use the view fields that only
		// initViews assigns.
		initViews();
		initListeners();
		populateDetails();
		return mRootLayout;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		mInflater=null;
		// Views are released here; using getVoucherView or onClick after destroy would find these
		// fields null.
		pBarcode=null;
	}

	@Override
	public void initViews() {
		// VENUE   
		venueIV = (NetworkImageView) mRootLayout.findViewById(R.id.i_ActVoucher_VenueLogo);
		tradingName = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_VenueName);
        offerTitle = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_OfferTitle);
        
		addressTV = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_address1);
		addressTV2 = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_address2);		
		
		// BARCODE OPTIONS
		codeTV = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_Code);		
		barcodeCode = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_Barcode_Code);
		
		tFinishCodeMsg = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_CodeMessage);
		
		tCurrentDate = (TextView) mRootLayout.findViewById(R.id.t_ActVoucher_Date);
		
		iBarCode = (NetworkImageView) mRootLayout.findViewById(R.id.i_ActVoucher_Barcode);
		iBarCodeGenerated = (ImageView) mRootLayout.findViewById(R.id.i_ActVoucher_Barcode_Generated);
		
		barcodeContainer = mRootLayout.findViewById(R.id.ActVoucher_barcode_container);
		
		// Progress bar displays while barcode is loading; refresh button shows if it fails to load.
		pBarcode = (ProgressBar) mRootLayout.findViewById(R.id.ActVoucher_progress_barcode);
		bRefreshBarcode = (Button) mRootLayout.findViewById(R.id.ActVoucher_bBarcodeRefresh);
		
	}

	private void initListeners() {
		bRefreshBarcode.setOnClickListener(this);
	}
	
	@Override
	public void populateDetails() {
		setLogo();
		setVenueInfo();		
		setMedia();
		setOfferCode();
		setCurrentDate();
		// This check must follow setMedia, because setMedia is what fills mBarCodeUrl. A voucher
		// whose offer code is "" and that has no barcode URL is reported. A null offer code is not
		// reported.
		if(mVoucher.getOfferCode()!=null){
			if (mVoucher.getOfferCode().equals("") && mBarCodeUrl == null) {
				// Appending "" turns the numeric offer ID into a String.
				ErrorReport.reportWrongVoucher(mVoucher.getOfferID()+"",mVoucher.getOfferTitle(), mVoucher.getTradingName());
			}	
		}
		
	}

	
	private void setLogo() {
		String sImageUrl = Utils.getImagePath(null, mVoucher.getImageUrl(), null, mContext, Constants.LOGO);
		venueIV.setImageUrl(sImageUrl, App.getImageLoader(),true);
	}	
	
	private void setVenueInfo() {
		tradingName.setText(mVoucher.getTradingName());
		offerTitle.setText(mVoucher.getOfferTitle());
		initBranchInfo();
	}
	
	private void initBranchInfo() {
		addressTV.setText(mVoucher.getAddress1());		
		addressTV2.setText(mVoucher.getAddress2());
	}
	
	private void setOfferCode() {
		String sOfferCode = mVoucher.getOfferCode();
		if (sOfferCode!=null ) {
			
			// The code is measured with a fresh Paint at its default text size, not codeTV's size;
			// the per-character widths are summed into a total pixel width.
			Paint tMeasuring = new Paint();
			int iLength = sOfferCode.length();
			float[] widths = new float[iLength];
			tMeasuring.getTextWidths(sOfferCode, widths);
			float fTotalWidth = 0;
			for (int ii=0; ii<iLength; ii++) fTotalWidth+=widths[ii];
			
			// If the summed width is over 300 px, for example 320, the code is shrunk.
			// getDimension already returns pixels, hence COMPLEX_UNIT_PX.
			if (fTotalWidth>300) codeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.voucher_code_size_rescale));
				
			codeTV.setText(sOfferCode);
			tFinishCodeMsg.setText(mVoucher.getOfferMessage() );
		}
	}
	
	private void setCurrentDate() {
		Calendar c = Calendar.getInstance();
		 
		SimpleDateFormat df = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

		// Shows the current moment in the device locale on two lines: the full weekday and date,
		// then the 24-hour time with seconds.
		tCurrentDate.setText(df.format(c.getTime())+"\n"+df2.format(c.getTime()));
	}

	private void setMedia() {
		
		// URL barcode available
		if (mVoucher.getBarcodeUrl() != null) {
			mBarCodeUrl = mVoucher.getBarcodeUrl();
			setBarcode(mBarCodeUrl);
		}else if(mVoucher.getBarcodeType() !=null){ //get the generated barcode
			setBarcodeGenerated();
		}else if(mVoucher.getOfferCode() != null){
			displayQRCode();
		}
	}


	
	private void setBarcode(String sMediaUrl) {		
		// Show barcode and hide the other fields.
		codeTV.setVisibility(View.GONE);
		tFinishCodeMsg.setVisibility(View.GONE);
    	bRefreshBarcode.setVisibility(View.GONE);		
        barcodeContainer.setVisibility(View.VISIBLE);
		
		String barcodeURL = Utils.getImagePath(null, sMediaUrl, null, mContext, Constants.BARCODE);		

		// The cache lookup uses the same resolved URL that is later passed to the permanent image
		// loader.
		Cache.Entry entry = App.getPermImageCache().get(barcodeURL);
		// some images are not in cache or have expired
		if (entry == null || entry.isExpired()) {
			pBarcode.setVisibility(View.VISIBLE);
	        iBarCode.setListener( new ImageLoader.ImageListener() {					
				@Override
				public void onErrorResponse(VolleyError error) {
					L.d("ActVoucher", "onErrorResponse", "Error getting barcode image");		        	
		        	showRefreshBarcode();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
					L.d("ActVoucher", "onResponse", "We got barcode image");
					// A response without a bitmap leaves the progress bar showing; only a real
					// bitmap hides it along with the text fields.
					if(container.getBitmap() !=null){
						codeTV.setVisibility(View.GONE);
						pBarcode.setVisibility(View.GONE);
			        	tFinishCodeMsg.setVisibility(View.GONE);
					}
				}
   
			});
		}

		// Runs on both branches, so cached and fetched images load the same way.
		iBarCode.setImageUrl( barcodeURL, App.getPermImageLoader() );		
	
	}
	
	private void setBarcodeGenerated() {		
		// Show barcode and hide the other fields.
		codeTV.setVisibility(View.GONE);
		tFinishCodeMsg.setVisibility(View.GONE);
    	bRefreshBarcode.setVisibility(View.GONE);		
        barcodeContainer.setVisibility(View.VISIBLE);	        
    	pBarcode.setVisibility(View.GONE);        	
    	tFinishCodeMsg.setVisibility(View.GONE);
    	
		try {
			Bitmap bitmap = encodeAsBitmap();
			// barcodeCode shows the offer code as readable text under the drawn barcode.
			iBarCodeGenerated.setImageDrawable( new BitmapDrawable(bitmap) );
			barcodeCode.setText(mVoucher.getOfferCode());
			
		} catch (WriterException e) {
			codeTV.setVisibility(View.VISIBLE);
			tFinishCodeMsg.setVisibility(View.VISIBLE);
			barcodeContainer.setVisibility(View.GONE);
		}
		
		
	}
	
	/*
	 * Show barcode refresh icon and hide other fields.
	 */
	private void showRefreshBarcode() {
		L.d("ActVoucher", "showRefreshBarcode", "Error retrieving the barcode");
		codeTV.setVisibility(View.GONE);
		pBarcode.setVisibility(View.GONE);
    	// The refresh button's click comes back to onClick, which retries setBarcode with the
    	// saved URL.
    	bRefreshBarcode.setVisibility(View.VISIBLE);		
	}
	
	
	/**
	 * The offer code is encoded at a requested 350×150. BarcodeFormat.valueOf needs the exact enum
	 * constant name, such as "CODE_128". An unknown name, or contents that the chosen format
	 * rejects, raises IllegalArgumentException, and the method then returns null.
	 */
	private Bitmap encodeAsBitmap() throws WriterException {
		Hashtable<EncodeHintType, String> hints = null;

		hints = new Hashtable<EncodeHintType, String>(2);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		int WIDTH = 350, HEIGHT = 150;
		
		// Default to EAN-13 when no barcode type is given
		String barcodeType = mVoucher.getBarcodeType();
		String format = barcodeType == null ? BarcodeFormat.EAN_13.toString() : barcodeType;
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

	
		try {
			BitMatrix result = multiFormatWriter.encode(mVoucher.getOfferCode(), BarcodeFormat.valueOf(format), WIDTH, HEIGHT, hints);
			// Data Matrix symbols are drawn as scaled square modules; all other formats are copied
			// pixel for pixel.
			if(format.equals("DATA_MATRIX")){
				//convert matrix to bitmap for Data Matrix
				return getDataMatrixBitmap(result) ;
			}else{
				return getBarcodeBitmap(result);	
			}
		
		}catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		    return null;
		}		
	}
    
    private Bitmap getDataMatrixBitmap(BitMatrix matrix){
    	int width = matrix.getWidth();
    	int height = matrix.getHeight();
    	
    	// The scale is the smaller of 300/width and 300/height, so the symbol fits a 300×300
    	// canvas. A 24×24 matrix gives 12, filling 288×288 from the top-left. The rest keeps the
    	// array's default of 0, which is a fully transparent pixel.
    	int squareHeight = 300/width;
    	int squareWidth = 300/height;
    	
    	//get the smallest factor
    	int squareFactor = (squareHeight>squareWidth)?squareWidth:squareHeight;
    	
    	int [] pixels = new int [300 * 300];
    	int tempWidth;
    	int color;
    	int tempIndex;
    	for(int i=0;i<height; i++){
    		// This is the index of the first canvas pixel for matrix row i, which starts
    		// squareFactor pixel rows down. With factor 12 and i = 2, that is 300 × 24 = 7200.
    		tempWidth=300 * i * squareFactor;
    		// Each matrix row is repeated squareFactor times down the canvas, and each cell is
    		// repeated squareFactor times across it. With factor 12, cell j = 3 fills indices 36
    		// to 47 from the row start.
    		for(int m=0; m<squareFactor; m++){
    			for(int j=0; j<width; j++){
    				color = matrix.get(j, i) ? (BLACK ):( WHITE );
    				for(int n=0;n<squareFactor;n++){
    					tempIndex =tempWidth+ j *squareFactor+ n;
    					pixels[tempIndex]=color;
    				}
    			}
    			// Moves the index to the next pixel row, since the canvas stride is 300.
    			tempWidth=tempWidth+300;
    	
    		}
    	}
    	
    	Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    	bitmap.setPixels(pixels, 0, 300, 0, 0, 300, 300);
		
        return bitmap;
    }
    private Bitmap getBarcodeBitmap(BitMatrix result){
    	int width = result.getWidth();
    	int height = result.getHeight();
    	
    	int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// The pixel array is row-major, with one pixel per matrix cell at index y × width + x.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				int color = result.get(x, y) ? (BLACK )
						: (WHITE);
				pixels[offset + x] = color;
			}
		}
		try{
		// The bitmap matches the encoded matrix size, so a matrix larger than the requested encode
		// size still fits.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
		}catch(IllegalArgumentException e){
			
		}catch (OutOfMemoryError e){
			
		}
		// Reached only when createBitmap or setPixels threw, so the caller receives a null bitmap.
		return null;
    }
	
	/**
	 * Display QR Code
	 */
	private void displayQRCode(){
		codeTV.setVisibility(View.GONE);
		tFinishCodeMsg.setVisibility(View.GONE);
    	bRefreshBarcode.setVisibility(View.GONE);		
        barcodeContainer.setVisibility(View.VISIBLE);
       	pBarcode.setVisibility(View.GONE);        	
    	tFinishCodeMsg.setVisibility(View.GONE);
    	
    	try {
    		Bitmap bitmap =  getQRCodeImage();
    		iBarCodeGenerated.setImageDrawable( new BitmapDrawable(bitmap) );
			barcodeCode.setText(mVoucher.getOfferCode());
		} catch (WriterException e) {
			codeTV.setVisibility(View.VISIBLE);
			tFinishCodeMsg.setVisibility(View.VISIBLE);
			barcodeContainer.setVisibility(View.GONE);
		}
	}
	
	private Bitmap getQRCodeImage() throws WriterException{
		Hashtable<EncodeHintType, String> hints = null;

		hints = new Hashtable<EncodeHintType, String>(2);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		// The square side comes from the qr_code dimension in pixels, with any fraction cut off by
		// the int cast.
		int length = (int) context.getResources().getDimension(R.dimen.qr_code);
		
		BitMatrix result = multiFormatWriter.encode(mVoucher.getOfferCode(), BarcodeFormat.QR_CODE, length, length, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				int color = result.get(x, y) ? (BLACK )
						: (WHITE);
				pixels[offset + x] = color;
			}
		}
		try{
		// The bitmap takes its size from the requested length, while the pixels are copied at the
		// matrix's own size. If the matrix is larger, setPixels throws IllegalArgumentException
		// and the method returns null.
		Bitmap bitmap = Bitmap.createBitmap(length,length, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
		}catch(IllegalArgumentException e){
			
		}catch (OutOfMemoryError e){
			
		}
		return null;
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Only the refresh button is registered with this listener. Calling setBarcode again hides
		// the button and checks the cache before reloading.
		switch(v.getId()){
		case R.id.ActVoucher_bBarcodeRefresh:
			setBarcode(mBarCodeUrl);
			break;
		
		}
	}

}
