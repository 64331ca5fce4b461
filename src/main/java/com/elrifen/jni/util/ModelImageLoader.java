/*
 * Loads a device model's picture as a Drawable from the app cache, falling back to the bind_device
 * resource. loadDrawable finds the model's record through the shared manager. A record with a
 * resource file name is looked up under the cache's "model" folder and decoded. A missing file
 * starts a download into that folder, and this call uses the fallback.
 */
package com.elrifen.jni.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.core.net.okgo.request.GetRequest;
import com.elrifen.home.core.net.okgo.request.base.Request;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.model.ModelAbilityManager;
import com.elrifen.jni.model.ModelDownloadCallback;
import com.elrifen.library.model.ModelAbilityDB;

import java.io.File;

public final class ModelImageLoader {

		/**
		 * The same manager serves as record lookup, warning log and request tag.
		 */
		public static final ModelAbilityManager logger = ModelAbilityManager.getInstance();

		public static Drawable loadDrawable(String brand, String model) {

				Drawable drawable;
				try {

						ModelAbilityDB db = logger.findByModel(brand, model);
						if (db == null) {

								logger.warn("Missing data of {\"%s\", \"%s\"} in local DB!", brand, model);
								drawable = null;
						}
						else if (!TextUtils.isEmpty(db.getResFile())) {

								String file = db.getResFile();

								File imageFile = new File(
										AppUtils.format(
												"%s/%s", AppUtils.format("%s/%s", ApiHolder.context.getCacheDir().getPath(), "model"), file
										)
								);
								if (!imageFile.exists()) {

										String url = db.getResURL();
										// The download uses the record's URL and names the file
										// with ApiHolder.resFileName(url).
										Request request = (GetRequest) new GetRequest(url).tag(logger);
										request.execute(
												new ModelDownloadCallback(
														logger,
														AppUtils.format("%s/%s", ApiHolder.context.getCacheDir().getPath(), "model"),
														ApiHolder.resFileName(url),
														url
												)
										);

										// Throwing routes this call to the catch below and so to
										// the fallback image.
										throw new Exception(
												AppUtils.format("Missing image file of {\"%s\", \"%s\"} in local DB!", brand, model)
										);
								}

								Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
								if (bitmap == null) {

										throw new Exception(
												AppUtils.format("Decode file \"%s\" failed!", imageFile.getPath())
										);
								}

								drawable = new BitmapDrawable(ApiHolder.context.getResources(), bitmap);
						}
						else {

								logger.warn("{\"%s\", \"%s\"} without any image file!", brand, model);
								drawable = null;
						}
				}
				catch (Exception e) {
						drawable = null;
				}

				// Reached for missing records, records without a file, missing files, decode
				// failures and any other exception alike.
				if (drawable == null) {
						drawable = androidx.core.content.ContextCompat.getDrawable(ApiHolder.context, R.drawable.bind_device);
				}
				return drawable;
		}
}
