/*
 * Handles choosing and preparing an avatar picture. showPicDialog lets the user pick the camera or
 * the gallery, and both start for a result with the caller's requestCode. The caller's
 * onActivityResult hands the returned Intent to getBitmap. getBitmap returns the camera thumbnail
 * from the extras, or reads the gallery image through the content resolver and shrinks large
 * images while decoding. toBase64 then turns the bitmap into JPEG text for an upload field.
 */
package com.bm.shoubu.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bm.shoubu.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择图片（拍照或相册）并转成上传用的文本
 */
public class PictureUtil {

	/** 弹框选择拍照或相册，结果回到activity的onActivityResult(requestCode) */
	public static void showPicDialog(final Activity activity, final int requestCode) {
		final Dialog dialog = new Dialog(activity, R.style.customDialog);
		View subview = LayoutInflater.from(activity).inflate(R.layout.activity_uploading_pic_dialog, null);
		Button but_camera = (Button) subview.findViewById(R.id.uploading_dialog_button_camera);
		Button but_gallery = (Button) subview.findViewById(R.id.uploading_dialog_button_gallery);
		dialog.setContentView(subview);
		// 拍照
		but_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With no output URI, the camera returns only a small bitmap in the "data" extra,
				// which is the case getBitmap reads from the extras.
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
			}
		});
		// 从相册选择
		but_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
			}
		});
		dialog.show();
	}

	/** 取出返回的图片：相册返回图片地址，拍照返回缩略图；没有时返回null */
	public static Bitmap getBitmap(Context context, Intent data) {
		if (data == null) {
			return null;
		}
		// A result with no data URI is treated as a camera result. Without extras the method
		// returns null.
		if (data.getData() == null) {
			return data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole stream is buffered so the same bytes can be decoded twice: once for the
			// size, once for the pixels.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			// 大图按2的倍数缩小，长边不超过1024
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding bounds only fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int sample = 1;
			// Example: a 3000×2000 image gives 3000/1 > 1024, then 3000/2 = 1500 > 1024, then
			// 3000/4 = 750, so sample is 4. A 400-pixel image keeps sample 1.
			while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// BitmapFactory returns null when the bytes are not a decodable image, so callers can
			// get null here too.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 图片转成JPEG的Base64文本，作为表单字段上传 */
	public static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 trades some detail for a smaller upload; any transparency is lost in JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP gives one line without line breaks, fit for a single form value.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
