/*
 * Builds the Android intents for taking a photo with the camera, picking one from the gallery and
 * cropping the chosen image, all from one shared instance. getCropPhotoIntent stores the requested
 * type and derives aspect and output sizes from it through setCropInfo. It also picks a fresh
 * output file, whose path getOutputPath then returns, so that path only has meaning after a crop
 * intent has been built.
 */
package me.evtatia.iguitarenterprise.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class ImageSelectorUtils {
	public static final int FLAG_HEAD_ICON = 1;
	public static final int FLAG_PERSIONER_BACKGROUND = 2;
	public static final int FLAG_NORMAL_IMAGE_SINGLE = 3;
	/**
	 * Decides the crop settings; it starts as the free-form type, so the constructor's setCropInfo
	 * call leaves all four sizes at -1.
	 */
	private int type = FLAG_NORMAL_IMAGE_SINGLE;
	/**
	 * A value of -1 in any pair means the matching extras are left out of the crop intent.
	 */
	private int aspectX, aspectY, outputX, outputY;
	private String outputPath;
	private static ImageSelectorUtils instance = null;

	private ImageSelectorUtils() {
		this.setCropInfo();
	}

	/**
	 * Double-checked locking: the second null test inside the lock stops two threads that both saw
	 * null from creating two instances.
	 */
	public static ImageSelectorUtils getInstance() {
		if (null == instance) {
			synchronized (ImageSelectorUtils.class) {
				if (null == instance) {
					instance = new ImageSelectorUtils();
				}
			}
		}
		return instance;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Always the same temp.jpg, so each capture overwrites the previous one.
	 */
	public Uri getUriTakePhoto() {
		return Uri.fromFile(new File(CachFileUtil.getTakePhotoDirPath(), "temp.jpg"));
	}

	public Intent getTakePhotoIntent() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.getUriTakePhoto());
		return takePhotoIntent;
	}

	public Intent getPickPhotoIntent() {
		Intent pickPhotoIntent = new Intent();
		pickPhotoIntent.setType("image/*");
		pickPhotoIntent.setAction(Intent.ACTION_PICK);
		return pickPhotoIntent;
	}

	public Intent getCropPhotoIntent(Uri inputUri, int type) {
		Intent cropPhotoIntent = null;
		if (inputUri == null) {
			if (inputUri == null) {
				Log.d("********************", "inputUri==null");
			}
			return cropPhotoIntent;
		}
		// The type is saved before setCropInfo runs because that method reads the field, not the
		// argument.
		this.type = type;
		this.setCropInfo();
		cropPhotoIntent = new Intent("com.android.camera.action.CROP");
		cropPhotoIntent.setDataAndType(inputUri, "image/*");
		cropPhotoIntent.putExtra("scale", true);
		if (aspectX != -1 && aspectY != -1) {
			cropPhotoIntent.putExtra("aspectX", aspectX);
			cropPhotoIntent.putExtra("aspectY", aspectY);
		}
		if (outputX != -1 && outputY != -1) {
			cropPhotoIntent.putExtra("outputX", outputX);
			cropPhotoIntent.putExtra("outputY", outputY);
		}
		cropPhotoIntent.putExtra("crop", "true");

		cropPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.getOutputUri());
		cropPhotoIntent.putExtra("return-data", false);
		cropPhotoIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cropPhotoIntent.putExtra("noFaceDetection", true); // no face detection
		return cropPhotoIntent;
	}

	private Uri getOutputUri() {
		// The millisecond timestamp gives each crop its own file name; outputPath is overwritten
		// as a side effect.
		String tempName = Calendar.getInstance().getTimeInMillis() + ".jpg";
		this.outputPath = CachFileUtil.getCropImageDirPath() + File.separator + tempName;
		Uri uri = Uri.fromFile(new File(this.outputPath));
		return uri;
	}

	private void setCropInfo() {
		// A type that matches no case keeps the previous sizes.
		switch (this.type) {
		case FLAG_HEAD_ICON:
			aspectX = 1;
			aspectY = 1;
			outputX = 300;
			outputY = 300;
			break;
		case FLAG_PERSIONER_BACKGROUND:
			aspectX = 9;
			aspectY = 6;
			outputX = UIHelper.getScreenWidth();
			// The height follows the 9:6 ratio from the screen width, e.g. a width of 1080 gives
			// 1080 × 6 / 9 = 720.
			outputY = (int) (outputX * aspectY * 1.0f / aspectX);
			break;
		case FLAG_NORMAL_IMAGE_SINGLE:
			aspectX = -1;
			aspectY = -1;
			outputX = -1;
			outputY = -1;
			break;
		}
	}

}
