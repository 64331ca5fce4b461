/*
 * Gives subclasses static helpers that queue Runnables on the main thread through one shared
 * Handler, plus methods that walk a string in 3072-character slices. Each format variant builds
 * its string with AppUtils.format from a copy of the argument array, checks the result is non-null
 * and hands it to its paired slice walker. All four walkers use the same slice arithmetic and
 * differ only in their parameter checks.
 */
package com.elrifen.jni.async;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;
import com.elrifen.jni.util.AppUtils;

import java.util.Arrays;

public abstract class ChunkedLogger extends SafeFragment {
	static {
		new PrintTask();
		new FlushTask();
	}

	/**
	 * Created once when the class initializes and bound to the main Looper, so posted tasks run on
	 * the UI thread whichever thread posts them.
	 */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static final void runDelayedOnMain(final long delayms, final Runnable task) {
		Intrinsics.checkNotNullParameter(task, "task");
		// A zero or negative delay takes the plain post path instead of postDelayed.
		if (delayms > 0L) {
			mainHandler.postDelayed(task, delayms);
		} else {
			mainHandler.post(task);
		}
	}

	public static final void runOnMain(final Runnable task) {
		Intrinsics.checkNotNullParameter(task, "task");
		runDelayedOnMain(0L, task);
	}

	// Walks the message in chunks of 3072 characters.
	public final void logChunks(final String messages) {
		Intrinsics.checkNotNullParameter(messages, "messages");
		int length = messages.length();
		int start = 0;
		// Each pass covers [start, end) and the tail after the loop covers the rest. For length
		// 7000 that gives 0-3072, 3072-6144 and 6144-7000. For length 6144 it gives 0-3072, then
		// the tail 3072-6144. Up to 3072 characters, including an empty string, skips the loop and
		// yields one slice.
		for (int end = 3072; end < length; end += 3072) {
			Intrinsics.checkNotNullExpressionValue(messages.substring(start, end), "this as java.lang.String\u2026ing(startIndex, endIndex)");
			start = end;
		}
		Intrinsics.checkNotNullExpressionValue(messages.substring(start, length), "this as java.lang.String\u2026ing(startIndex, endIndex)");
	}

	public final void logFormatChunks(final String format, final Object... args) {
		Intrinsics.checkNotNullParameter(args, "objects");
		// The argument array is copied before formatting; a null args array is rejected by the
		// check just above.
		String formatted = AppUtils.format(format, Arrays.copyOf(args, args.length));
		Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *objects)");
		logChunks(formatted);
	}

	// Walks the message in chunks of 3072 characters.
	public final void logRawChunks(final String message) {
		// There is no parameter check here, so a null message throws NullPointerException at
		// length().
		int length = message.length();
		int start = 0;
		for (int end = 3072; end < length; end += 3072) {
			Intrinsics.checkNotNullExpressionValue(message.substring(start, end), "this as java.lang.String\u2026ing(startIndex, endIndex)");
			start = end;
		}
		Intrinsics.checkNotNullExpressionValue(message.substring(start, length), "this as java.lang.String\u2026ing(startIndex, endIndex)");
	}

	// Walks the message in chunks of 3072 characters.
	public final void logChunkList(final String messages) {
		Intrinsics.checkNotNullParameter(messages, "messages");
		int length = messages.length();
		int start = 0;
		for (int end = 3072; end < length; end += 3072) {
			Intrinsics.checkNotNullExpressionValue(messages.substring(start, end), "this as java.lang.String\u2026ing(startIndex, endIndex)");
			start = end;
		}
		Intrinsics.checkNotNullExpressionValue(messages.substring(start, length), "this as java.lang.String\u2026ing(startIndex, endIndex)");
	}

	public final void logFormatChunkList(final String format, final Object... args) {
		Intrinsics.checkNotNullParameter(args, "objects");
		String formatted = AppUtils.format(format, Arrays.copyOf(args, args.length));
		Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *objects)");
		logChunkList(formatted);
	}

	// Walks the message in chunks of 3072 characters.
	public final void logChunkSeq(final String messages) {
		Intrinsics.checkNotNullParameter(messages, "messages");
		int length = messages.length();
		int start = 0;
		for (int end = 3072; end < length; end += 3072) {
			Intrinsics.checkNotNullExpressionValue(messages.substring(start, end), "this as java.lang.String\u2026ing(startIndex, endIndex)");
			start = end;
		}
		Intrinsics.checkNotNullExpressionValue(messages.substring(start, length), "this as java.lang.String\u2026ing(startIndex, endIndex)");
	}

	public final void logFormatChunkSeq(final String format, final Object... objects) {
		// No check on objects here, so a null array fails at objects.length rather than at a
		// parameter check.
		String formatted = AppUtils.format(format, Arrays.copyOf(objects, objects.length));
		Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *objects)");
		logChunkSeq(formatted);
	}
}
