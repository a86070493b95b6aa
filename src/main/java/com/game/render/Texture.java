/*
 * Loads an image or renders text into a Bitmap, passes it to GameActivity.renderer as a GL
 * texture, and keeps the logical size and coordinates needed to draw it. load reads pixels from
 * assets or external storage and shrinks them by activity.scale. setText measures, allocates,
 * draws, then uploads with resampling. uploadToGpu pads the image into a power-of-two texture and
 * then recycles the bitmap, so reload must read the file again. A textureHandle of -9999 marks no
 * GPU texture.
 */
package com.game.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Texture {
	boolean ready;
   
	public Bitmap bitmap;	
	public int height;
	public int width;
	
    public int halfWidth;
    public int halfHeight;
	   
 	boolean external;
	String name;
	private boolean nearest;
	int textureHandle;
	public FloatBuffer uvBuffer;
	public int slot;
	
	private GameActivity activity;
	
	public int texWidth;
	public int texHeight;
	
	public Texture(GameActivity a) {
		nearest=false;
		activity=null;
		ready=false;		
		external=false;
		// releaseTexture and isUploaded test for this value.
		textureHandle=-9999;
		activity = a;
	}
	
    /**
     * Rounds up to a power of two no smaller than 4: 3 gives 4, 5 gives 8, 64 stays 64.
     */
    private static int nextPowerOfTwo(int n) {
    	if (n<4) return 4;
    	int p=4;    		
	    while (true) {
	    	if (n==p) return p;
	    	if (n<p) return p;
        	p<<=1;
	    }    	
    }
    
	private Bitmap loadBitmap(String assetName, BitmapFactory.Options opts, boolean external) {
		InputStream in;
		Bitmap bmpTmp; Bitmap bmpScaled;
		
		String root; // file extension will be added later...
		
		// External files are tried as given, then with .png, then with .jpg; assets are tried as
		// given, then .jpg, then .png.
		if (external) {
			root=Environment.getExternalStorageDirectory().getAbsolutePath();
			in=null;
			
			try {
		    	in=new FileInputStream(root+"/"+GameActivity.resourceFolder+assetName);
			} catch (Exception e) {}

			if (in==null) {
				try {
			    	in=new FileInputStream(root+"/"+GameActivity.resourceFolder+assetName+".png");
				} catch (Exception e) {}
			}	
			if (in==null) {
				try {
			    	in=new FileInputStream(root+"/"+GameActivity.resourceFolder+assetName+".jpg");
				} catch (Exception e) {}
			}	
		} else {
			AssetManager assets = activity.getAssets();
			in = null;
			try {
				in = assets.open(assetName);
			} catch (Exception e) {			
				try {
					in = assets.open(assetName+".jpg");
				} catch (Exception ee) {
				  	try {
				    	in=activity.getAssets().open(assetName+".png");
					} catch (Exception eee) {}
				}
			}	
		}
		
		Bitmap result = null;	
		
		if (in!=null) {				
			float scale = 1 / activity.scale;
			// An activity.scale between 0.5 and 1 cannot be reached by whole-number subsampling,
			// so the full image is decoded and resized: 100x60 at scale 0.75 becomes 75x45.
			if (scale>1 && scale<2) {
				bmpTmp = BitmapFactory.decodeStream(in, null, opts); 
				if (bmpTmp.getWidth()>4 && bmpTmp.getHeight()>4) {
					int w1=(int)Math.ceil(bmpTmp.getWidth()*activity.scale);
					int h1=(int)Math.ceil(bmpTmp.getHeight()*activity.scale);

					bmpScaled = Bitmap.createScaledBitmap(bmpTmp, w1 , h1, true);
					if (bmpScaled!=bmpTmp) bmpTmp.recycle();				
					result = bmpScaled;
				} else {
					result = bmpTmp;
				}
			} else {
				// Otherwise the decoder subsamples by the integer part of 1/scale: scale 0.5 gives
				// 2, and scale 1 gives 1. The option is then reset.
				opts.inSampleSize = (int)(1 / activity.scale);
				result = BitmapFactory.decodeStream(in, null, opts);
				opts.inSampleSize=1;
			}			
				
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return result;
	}
	
	private void drawMultiline(String s1, int x1, int y1, Paint p) {
		if (bitmap==null) Log.e("Nimbus Runtime", name+".png not in RAM");
		float spacing;
		try {
			Rect r = new Rect();
			p.getTextBounds(s1, 0, s1.length(), r);			
			Canvas canvas = new Canvas(bitmap);	
			String[] lines = s1.split("\n");
			for (String line : lines)
			{
			   // Each line is shifted by the whole string's bounds so glyphs start at the bitmap
			   // edge, and lines step down by 1.3 times the text size.
			   canvas.drawText(line, 0-r.left, y1-r.top, p);
			   spacing = p.getTextSize()+p.getTextSize()*0.3f;
			   y1 += (int)spacing;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void releaseTexture() {
		if (textureHandle==-9999) return;
		GameActivity.renderer.deleteTexture(textureHandle);
		textureHandle=-9999;
	}
	
	public final void allocate(int w1, int h1) {
		// Frees the old bitmap and GPU texture before replacing them; width and height here are
		// pixel sizes, not divided by scale.
		if (bitmap!=null) bitmap.recycle(); 		
		releaseTexture();		
		bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0x00000000);
 		
		height=bitmap.getHeight(); width=bitmap.getWidth();
		ready=true;		
	}	
	
	public final void setText(String s1, Paint p) { 		
		// Bitmap.createBitmap rejects a zero width or height, which is what empty text would
		// measure to.
		if (s1.length()==0) s1="-"; // placeholder for empty text
		Rect size = measureText(s1, p);
		allocate(size.width(), size.height());
		drawMultiline(s1, 0, 0, p);
		uploadToGpu(true);
	}

	/**
	 * The size that setText gives a text, found without making a texture.
	 */
	static Rect measureText(String s1, Paint p) {
		String[] lines = s1.split("\n");
		
		Rect r = new Rect();
		p.getTextBounds(s1, 0, s1.length(), r);
		int h1=r.height(); 
		// Each line after the first adds 1.3 times the whole-string bound height, so three lines
		// with bound height 20 give 20+26+26 = 72.
		int h2=(int)(r.height()+r.height()*0.3f);
		int w1,w2;
		boolean firstLine=true;
		w2=0;
		for (String line : lines) {
			if (!firstLine) {
				h1+=h2;
			} else {
				firstLine=false;
			}
			p.getTextBounds(line, 0, line.length(), r);
			w1=r.width();
			// Width is that of the widest single line.
			if (w2<w1) w2=w1;
		}
		return new Rect(0, 0, w2, h1);
	}		
		
	public final void setFiltering(boolean filter) {
		// Nearest filtering applies when activity.smooth or filter is set; nearest records the
		// current mode so the renderer is called only on a change.
		if (activity.smooth==true || filter==true) {			
			if (nearest==false) {
				GameActivity.renderer.setFilter(GLES20.GL_NEAREST, GLES20.GL_NEAREST); 
				nearest=true;
			}
			
		} else {
			if (nearest==true) {
				GameActivity.renderer.setFilter(GLES20.GL_LINEAR, GLES20.GL_LINEAR);				
				nearest=false;
			}
		}
	}

	public final boolean isUploaded() {
		if (textureHandle==-9999) return false;
		else return true;
	}
	
	public final boolean load(String imageName, boolean external) {
		boolean result = false;
		name=imageName;
		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inScaled=false; bmOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
			this.name=imageName;
			bitmap=loadBitmap(imageName, bmOptions, external);
			
			if (bitmap==null)
				Log.e("Nimbus Runtime", this.name+" not found");
			else {
				// width and height are logical sizes, so a 64-pixel bitmap at scale 0.5 reports
				// 128.
				height=(int)(bitmap.getHeight() / activity.scale); width=(int)(bitmap.getWidth() / activity.scale);
				uploadToGpu(false);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return result;
	}
	
	public final void reload() {
		load(name, external);		
	}
	
    public final void uploadToGpu(boolean resample) {
        try {

			// Only setText asks for resampling, since its bitmap is drawn at logical size, while
			// loadBitmap has already scaled loaded images.
			if (resample==true && activity.scale!=1 && height>4 && width>4) {				
				int w1=(int)Math.ceil(bitmap.getWidth()*activity.scale);
				int h1=(int)Math.ceil(bitmap.getHeight()*activity.scale);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w1, h1, true);
				if (scaledBitmap!=bitmap) bitmap.recycle();
				bitmap = scaledBitmap;
			}          	
        	
        	textureHandle = GameActivity.renderer.genTexture();
            
            GameActivity.renderer.upload(this);
    		
			if (activity.smooth==true) {
				GameActivity.renderer.setFilter(GameActivity.renderer.nearestFilter, GameActivity.renderer.nearestFilter);
				nearest=true;
			} else {
				GameActivity.renderer.setFilter(GameActivity.renderer.linearFilter, GameActivity.renderer.linearFilter);
				nearest=false;
			}
	        
			GameActivity.renderer.setWrap(GameActivity.renderer.clampWrap, GameActivity.renderer.clampWrap);
			
			int texWidth= bitmap.getWidth();
			int texHeight=bitmap.getHeight();
			texWidth = nextPowerOfTwo(bitmap.getWidth());
	        texHeight = nextPowerOfTwo(bitmap.getHeight());			
											
	        // A bitmap already sized in powers of two is uploaded directly.
	        if (texWidth == bitmap.getWidth() && texHeight == bitmap.getHeight()) {
	        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap,0);
	        }
	        else {
	        	// allocate a power-of-two texture, then copy the bitmap into its corner
	        	Bitmap emptyBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);        	 
	        	android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, emptyBitmap,0);
	        	emptyBitmap.recycle();
	        	android.opengl.GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
	        }	        	        
	        	
			halfHeight=height/2; halfWidth=width/2;
         	
			float tw=texWidth; float th=texHeight;			
			// tw and th give the padded size in logical units: a 100x60 bitmap pads to 128x64,
			// which at scale 0.5 becomes 256x128.
			if (!(activity.scale==1 || height<=4 || width<=4)) {				
				tw/=activity.scale; th/=activity.scale;				
			}
			
			this.texWidth = (int)tw; this.texHeight = (int)th;			
			// Four corners (0,0), (tw,0), (tw,th), (0,th), each followed by 1.
			float texCoords[] = {0.0f, 0.0f, 1.0f, tw, 0.0f, 1.0f, tw, th, 1.0f, 0.0f, th, 1.0f};
			ByteBuffer byteBuf = ByteBuffer.allocateDirect((texCoords.length) << 2); 			
			byteBuf.order(ByteOrder.nativeOrder());			
			uvBuffer = byteBuf.asFloatBuffer();
			uvBuffer.put(texCoords);
			uvBuffer.position(0);
						
			// Pixels are dropped after upload, so drawing or uploading again needs a new allocate
			// or load.
			bitmap.recycle(); bitmap=null;						
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	public final Texture dispose() {
		releaseTexture();		
		if (bitmap!=null) bitmap.recycle();
		bitmap=null; ready=false;
		
		uvBuffer=null;
		
		// Returns null so a caller can drop its reference in the same statement.
		return null;
	}
}
