package com.elrifen.jni.download;

import com.elrifen.home.core.net.okgo.model.Progress;

/**
 * Delivers one progress snapshot to the owner's listener on the handler thread.
 */
public final class ProgressNotifier implements Runnable {

		public final FileConverter owner;
		public final Progress progress;

		public ProgressNotifier(FileConverter dataContainer, Progress progress) {
				this.owner = dataContainer;
				this.progress = progress;
		}

		@Override
		public void run() {
				// Reads the owner's listener when the task runs. If the listener was set to null
				// after posting, nothing is delivered.
				if (owner.progressListener != null) {
						owner.progressListener.onProgress(progress);
				}
		}
}
