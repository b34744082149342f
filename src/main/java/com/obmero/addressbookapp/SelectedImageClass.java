package com.obmero.addressbookapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

//simple singleton
//singleton to keep count on the changes the user makes to the picture, for undo and redo purposes 
public class SelectedImageClass {
	
	/**
	 * The picture currently shown. Undo and redo replace it with an entry taken from
	 * selectedImageSafe.
	 */
	private Bitmap selectedImage;
	/**
	 * Index in selectedImageSafe of the entry that selectedImage currently matches.
	 */
	int imageSafeIndex=0;boolean isCropped=false;

	//used for scaling image without stretching 
	private Display myDisplay;
	private Point myPoint;
	private int myWidth,myHeight;
	
	//used to control the background thread
	//the background thread is initiated for doing the time consuming trim() operation
	Thread TrimBitmapThread;
	/**
	 * This class only ever sets this flag to false, when a trim thread is started.
	 */
	boolean readyForUpdate=true;
	
	//used to monitor what image the user took(background or user picture)
	boolean isBackground=true;
	
	//used for undo redo functions
	ArrayList<Bitmap> selectedImageSafe=new ArrayList<Bitmap>();
	
	
	//used to sotre the container's background image
	private Bitmap backgroundImage;
	
	//singleton instatiation
	private static SelectedImageClass ourInstance = new SelectedImageClass();
	
	//this fumction is public and accessible by other classes
	//instead calling SelectedImageClass().setmything() you can call SelectedImageClass.getInstance().setmything()
	public static SelectedImageClass getInstance() {
		// Returns whatever instance reset() last created. A reference kept from before a reset
		// still points at the old state.
		return ourInstance;
	}
	
	//constructor
	private SelectedImageClass() {
		
	}
	
	
	//functions of class
	public void move90DegreesRight() {
		
		// Rotation does not record an undo step. Call addToSafe() afterwards to make it undoable.
		selectedImage=RotateBitmap(selectedImage, 90f);
		
	}
	
	public void move90DegreesLeft(){
		
		
		selectedImage=RotateBitmap(selectedImage, -90f);
	}
	
	
	/**
	 * Appends the current image to the history and moves the index to the newest entry. Entries
	 * after the old index are kept, so the new image goes after them.
	 */
	public void addToSafe(){
		
		
		selectedImageSafe.add(selectedImage);
		
		
		//stores upto last 10 images of selectedImage
		if(selectedImageSafe.size()>10){
			
			
			// Caps the history at 10 entries by dropping the oldest. For example, the 11th add
			// leaves 10 entries and the index at 9.
			selectedImageSafe.remove(selectedImageSafe.get(0));
			
			
		}
		
		imageSafeIndex=selectedImageSafe.size()-1;
		
		
	}
	
	public void getPreviousFromSafe(){
		
		
		
		// Undo only when an earlier entry exists. At index 0 nothing changes.
		if(imageSafeIndex>0 && imageSafeIndex<=selectedImageSafe.size()){
			
			imageSafeIndex--;
			selectedImage= selectedImageSafe.get(imageSafeIndex);
		}
		
		
	
	
}

	
	public void getNextFromSafe(){
		
		// Redo steps forward until the index reaches the last entry.
		if(imageSafeIndex>=0 && imageSafeIndex!=selectedImageSafe.size()-1){
			
			imageSafeIndex++;
			selectedImage= selectedImageSafe.get(imageSafeIndex);
			
		}
		
	}
	
	
	
	public void setSelectedImage(String uri,Context context){
		
		// Must run before decoding, because the scaling uses myWidth and myHeight.
		setMeasurements(context);
		selectedImage=URIToScaledBitmap(uri,context);
		addToSafe();
		
	}
	
	public void setSelectedImage(Bitmap mybitmap){
		
		
		selectedImage=mybitmap;
		addToSafe();
	}
	
	
	//another thread to perform setting of trimmed image performed here 
	//trim is a time consuming operation and requires processing on every pixel of the image
	//a thread is started for this purpose and can be accessed through thread object
	public void setSelectedTrimImage(final Bitmap mybitmap){
		
		
		// The trim runs off the calling thread. selectedImage and the history change only when
		// run() finishes, so getSelectedImage() returns the previous image until then. Wait on
		// TrimBitmapThread to get the trimmed one.
		Runnable aRunnable=new Runnable() {
			
			
			@Override
			public void run() {
				
				selectedImage=TrimBitmap(mybitmap);
				addToSafe();
				
			}
		};
		
			TrimBitmapThread=new Thread(aRunnable);
			// Cleared before start() so the flag is already false while the thread runs.
			readyForUpdate=false;
			TrimBitmapThread.start();
			
	}
	
	public Bitmap getSelectedImage(){
		return selectedImage;
	}
	
	
	//setter and getters for the background image
	public void setBackgroundImage(Bitmap mybitmap){
		
		
		backgroundImage=mybitmap;
		
		
	}
	
	public void setBackgroundImage(String uri,Context context){
		
		
		setMeasurements(context);
		// The background image is not added to the undo history.
		backgroundImage=URIToScaledBitmap(uri,context);
		
	}
	
	public Bitmap getBackgroundImage(){
		
		
		return backgroundImage;
		
		
	}
	
	
	//decodes the image file subsampled and scales it to fit the screen
	private Bitmap URIToScaledBitmap(String imageURI,Context context){
		
		final BitmapFactory.Options options1 = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageURI, options1);
		int height = options1.outHeight;
		int width = options1.outWidth;
		int inSampleSize = 1;
		// Halve until both sides are at most 1000. For example, 4000x3000 becomes 2000x1500, then
		// 1000x750, giving inSampleSize 4.
		while(height>1000 || width>1000)
		{
			height/=2;
			width/=2;
			inSampleSize*=2;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		Bitmap decodedSampleBitmap=BitmapFactory.decodeFile(imageURI, options);
		
		// The target box is the screen size less 100 px in each dimension. For example, a
		// 1080x1920 screen gives 980x1820.
		decodedSampleBitmap=ScalingUtilities.createScaledBitmap(decodedSampleBitmap, myWidth-100, myHeight-100, ScalingUtilities.FIT);
		
		return decodedSampleBitmap;
		
	}
	
	private void setMeasurements(Context context){
		myDisplay=((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
		
		// Display.getSize exists from API 13. Older devices use getWidth() and getHeight().
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){

			myPoint=new Point();
			myDisplay.getSize(myPoint);
			myWidth=myPoint.x; myHeight=myPoint.y;
		}
		else{
			myWidth=myDisplay.getWidth();
			myHeight=myDisplay.getHeight();
		}
	}
	
	/**
	 * Top-left offset of the most recent trim. It is static, so each TrimBitmap call overwrites
	 * it.
	 */
	public static int startWidth,startHeight;
	
	
	//creates the trimmed bitmap image, cutting away transparent borders
	public static Bitmap TrimBitmap(Bitmap bmp) {

	    int imgHeight = bmp.getHeight();
	    int imgWidth  = bmp.getWidth();

	    int smallX=-1, largeX=-1, smallY=-1, largeY=-1;

	    //X - left - crop
	    for(int i=0;smallX == -1 && i<imgWidth;i++)
	    {
	        for(int k=0;k<imgHeight;k++)
	        {
	            // Only a pixel exactly equal to 0 counts as empty. A pixel with alpha 0 but
	            // nonzero colour counts as content.
	            if(bmp.getPixel(i, k) != Color.TRANSPARENT)
	            {
	                smallX = i;
	                break;
	            }
	        }
	    }

	    //X - right - crop
	    for(int i=(imgWidth-1);largeX == -1 && i>=0;i--)
	    {
	        for(int k=0;k<imgHeight;k++)
	        {
	            if(bmp.getPixel(i, k) != Color.TRANSPARENT)
	            {
	                largeX = i;
	                break;
	            }
	        }
	    }

	    //Y - top - crop
	    for(int i=0;smallY == -1 && i<imgHeight;i++)
	    {
	        for(int k=0;k<imgWidth;k++)
	        {
	            if(bmp.getPixel(k, i) != Color.TRANSPARENT)
	            {
	                smallY = i;
	                break;
	            }
	        }
	    }

	    //Y - bottom - crop
	    for(int i=(imgHeight-1);largeY == -1 && i>=0;i--)
	    {
	        for(int k=0;k<imgWidth;k++)
	        {
	            if(bmp.getPixel(k, i) != Color.TRANSPARENT)
	            {
	                largeY = i;
	                break;
	            }
	        }
	    }

	    // A fully transparent bitmap has no content to crop to, so it is kept whole.
	    if(smallX == -1) {
	        smallX = 0; largeX = imgWidth - 1; smallY = 0; largeY = imgHeight - 1;
	    }

	    // store the starting co-ordinates
	    startWidth=smallX; startHeight=smallY;

	    // The crop covers columns smallX to largeX, both included. For example, content in
	    // columns 10..20 gives width 11. Rows follow the same rule.
	    Bitmap bmpNew = Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
	    return bmpNew;
	}

	
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      // Filtering smooths the rotated pixels. A 90 degree rotation swaps width and height.
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	
	public static void reset() {
		
		
		// Replacing the instance discards the history, both images and the trim thread reference.
		ourInstance=null;
		ourInstance = new SelectedImageClass();
		
	}
	
	public static String saveImageToSD(Bitmap image, String imageName) {
		
		// The file goes in the public Pictures directory as the name plus ".png". An existing file
		// with that name is deleted first so it is replaced.
		String savedImagePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + imageName + ".png";
		
		File imageFile = new File(savedImagePath);
		
		if(imageFile.exists())
			imageFile.delete();
		
		try {
			FileOutputStream fOut = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was saved: an empty path makes the callers keep the stored bitmap instead.
			return "";
		}
		
		return savedImagePath;
		
	}
	
	
	public static Bitmap fetchImageFromSD(String path) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		 
		// ARGB_8888 keeps the alpha channel of saved PNGs.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// decodeFile returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		
		return bitmap;
		
		
	}

}
