/*
 * Saves an OkHttp response body to a local file and reports progress while writing. convert first
 * settles the folder and the name: an empty folder becomes the download subfolder of external
 * storage, and an empty name comes from the Content-Disposition header, then the URL, then a
 * timestamp, cut to its last path segment. It then streams the body into the file in 8192-byte
 * chunks. Each chunk goes to one Progress object, whose action posts a ProgressNotifier through
 * the shared holder's handler while a listener is set.
 */
package com.elrifen.jni.download;

import android.os.Environment;
import android.text.TextUtils;

import com.elrifen.home.core.net.okgo.model.Progress;
import com.elrifen.jni.callback.TransferCallback;
import com.elrifen.jni.io.StreamUtils;
import com.elrifen.jni.httpclient.OkHttpClientHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileConverter implements ResponseConverter<File> {

		public static final String DOWNLOAD_SUBDIR = File.separator + "download" + File.separator;

		public TransferCallback<File> progressListener;

		/**
		 * Both may be null or empty on entry; convert fills them in and keeps them, so a later
		 * convert on the same instance reuses the first folder and name.
		 */
		public String fileName;
		public String targetDir;


		public FileConverter(String targetDir, String fileName) {
				this.targetDir = targetDir;
				this.fileName = fileName;
		}

		/**
		 * Turns backslashes into slashes and keeps the final segment, so "..\x\y.txt" becomes
		 * "y.txt"; a bare "." or ".." gives null so the caller uses a generated name.
		 */
		private static String lastSegment(String name) {
				String base = new File(name.replace('\\', '/')).getName();
				if (".".equals(base) || "..".equals(base)) {
						return null;
				}
				return base;
		}

		/**
		 * Cuts a header value at the first ";", so parameters that follow it are dropped.
		 */
		private static String cutAtParams(String value) {
				int end = value.indexOf(';');
				return (end == -1 ? value : value.substring(0, end)).trim();
		}

		@Override
		public File convert(Response response) throws IOException {

				String url = response.request().url().toString();

				if (TextUtils.isEmpty(targetDir)) {
						targetDir = Environment.getExternalStorageDirectory() + DOWNLOAD_SUBDIR;
				}
				if (TextUtils.isEmpty(fileName)) {

						String contentDisposition = response.header("Content-Disposition");
						String name = null;

						if (contentDisposition != null) {

								// Quotes are stripped first, so filename="a.txt" yields a.txt.
								// The value is taken up to the next ";", so parameters that follow
								// it are dropped.
								contentDisposition = contentDisposition.replaceAll("\"", "");

								// 9 is the length of "filename=", so the value starts right after
								// it; this form wins over "filename*=", which does not contain
								// "filename=".
								int index = contentDisposition.indexOf("filename=");
								if (index != -1) {
										name = cutAtParams(contentDisposition.substring(index + 9, contentDisposition.length()));
								}
								else{

										index = contentDisposition.indexOf("filename*=");

										if (index != -1) {

												// 10 is the length of "filename*="; the 7 characters
												// stripped next are the "UTF-8''" prefix, leaving
												// the percent-encoded name for URLDecoder below.
												name = cutAtParams(contentDisposition.substring(index + 10, contentDisposition.length()));
												if (name.startsWith("UTF-8''")) {
														name = name.substring(7, name.length());
												}
										}
								}
						}

						if (TextUtils.isEmpty(name)) {

								String[] names = url.split("/");
								boolean found = false;
								for (String nameTmp : names) {
										if (!nameTmp.contains("?")) {
												continue;
										}
										int index = nameTmp.indexOf("?");
										if (index != -1) {
												name = nameTmp.substring(0, index);
												found = true;
												break;
										}
								}

								// 没有带参数的路径段时，取最后一段
								if (!found && names.length > 0) {
										name = names[names.length - 1];
								}
						}
						if (TextUtils.isEmpty(name)) {
								name = "unknownfile_" + System.currentTimeMillis();
						}
						try {
								// Decodes whatever source gave the name, so "a%20b.txt" becomes "a
								// b.txt" and "+" also becomes a space; UTF-8 is always supported,
								// so the catch is never reached.
								name = URLDecoder.decode(name, "UTF-8");
						} catch (UnsupportedEncodingException e) {
								// do nothing.
						}
						// Runs after decoding so an encoded "%2F" cannot leave a separator in the
						// name.
						name = lastSegment(name);
						if (TextUtils.isEmpty(name)) {
								name = "unknownfile_" + System.currentTimeMillis();
						}

						fileName = name;
				}

				File dir = new File(targetDir);
				if (dir.exists()) {
						if (!dir.isDirectory()) { //如果是文件,就删除了创建文件夹
								dir.delete();
								dir.mkdirs();
						}
				}
				else { //没有就创建文件夹
						dir.mkdirs();
				}

				File file = new File(dir, fileName); //存储完整路径
				StreamUtils.deleteFile(file);

				byte[] buffer = new byte[8192]; //存储读取的内容
				InputStream is = null;
				FileOutputStream fileOutputStream = null;

				try {

						ResponseBody body = response.body();
						if (body == null) {
								return null;
						}
						is = body.byteStream(); //获取输入流

						Progress progress = new Progress();
						// OkHttp reports -1 when the length is unknown, so totalSize may be -1.
						progress.totalSize = body.contentLength();
						progress.fileName = fileName;
						progress.filePath = file.getAbsolutePath();
						progress.status = 2;
						progress.url = url;
						progress.tag = url;

						fileOutputStream = new FileOutputStream(file);

						int len;
						while ((len = is.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, len);

								if (this.progressListener != null) {

										Progress.changeProgress(progress, len, new Progress.Action() {

												@Override
												public void call(Progress progress) {

														if (FileConverter.this.progressListener != null) {

																// The listener runs on the handler's thread, not
																// this reading thread, and ProgressNotifier reads it
																// again at that point.
																OkHttpClientHolder.Holder.INSTANCE.handler.post(
																		new ProgressNotifier(FileConverter.this, progress)
																);
														}
												}
										});
								}
						}
						fileOutputStream.flush();

						return file;
				} finally {
						//关闭所有的流
						StreamUtils.closeQuietly(is);
						// Closing in finally releases both streams even when reading or writing
						// throws; the IOException still leaves convert.
						StreamUtils.closeQuietly(fileOutputStream);
				}
		}
}
