/*
 * Stores two operands and a kind code, and acts as whichever functional interface its caller
 * needs, casting the pair at call time and delegating to static helpers. Its combining choices are
 * the reverse of DelegatingContinuation's. Here the two-argument and double tests use the AND
 * helpers, the object and long tests use the OR helpers, and applyAsDouble uses applyAndThen
 * rather than applyCompose. The combinators wrap this instance rather than the pair.
 */
package com.elrifen.jni.scheduling;

import com.elrifen.jni.concurrent.CompletionHandlers;
import com.elrifen.jni.function.BiFunctionComposer;
import com.elrifen.jni.function.BiPredicateDefaults;
import com.elrifen.jni.function.DoubleFunctionDefaults;
import com.elrifen.jni.function.DoublePredicateDefaults;
import com.elrifen.jni.function.LongPredicateDefaults;
import com.elrifen.jni.function.PredicateDefaults;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.ArrayBlockingQueue;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;
import java9.util.function.BiFunction;
import java9.util.function.BiPredicate;
import java9.util.function.DoublePredicate;
import java9.util.function.DoubleUnaryOperator;
import java9.util.function.Function;
import java9.util.function.LongPredicate;
import java9.util.function.Predicate;

public final class DelegatingFunction
		implements SynchronizationGuard.CriticalSection,
				BiFunction,
				BiPredicate,
				DoublePredicate,
				LongPredicate,
				Predicate,
				DoubleUnaryOperator {
	/**
	 * The required type depends on the method called, such as an Uploader for execute, or a
	 * CompletionStage for apply with any kind other than 1.
	 */
	public final Object first;
	/**
	 * A TransportContext for execute, or a CompletableFuture or Function for apply, depending on
	 * kind.
	 */
	public final Object second;

	// selects which wrapped operation apply() performs
	public final int kind;

	public DelegatingFunction(Object first, Object second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override public final Object apply(Object a1, Object a2) {
		int k = this.kind;
		Object f2 = this.second;
		Object f1 = this.first;
		// Kind 1 passes an ArrayBlockingQueue and a CompletableFuture to CompletableFuture.a.
		// Every other kind, 0 included, passes a CompletionStage and a Function to
		// handleCompletion. In both cases a2 must be null or a Throwable, or the cast throws
		// ClassCastException.
		switch (k) {
			case 1:
				return CompletableFuture.a((ArrayBlockingQueue)f1, (CompletableFuture)f2, a1, (Throwable)a2);
			default:
				return CompletionHandlers.handleCompletion((CompletionStage)f1, (Function)f2, a1, (Throwable)a2);
		}
	}

	@Override public final BiFunction andThen(Function function) {
		switch (kind) {
			case 1:
				return BiFunctionComposer.andThen(this, function);
			default:
				return BiFunctionComposer.andThen(this, function);
		}
	}

	@Override public final BiPredicate and(BiPredicate other) {
		return BiPredicateDefaults.and(this, other);
	}

	@Override public final BiPredicate negateBiPredicate() {
		return BiPredicateDefaults.negate(this);
	}

	@Override public final double applyAsDouble(double d) {
		// Runs d through the stored pair with the andThen helper, which is the opposite helper
		// from the one DelegatingContinuation uses for this method.
		return DoubleFunctionDefaults.applyAndThen((DoubleUnaryOperator)this.first, (DoubleUnaryOperator)this.second, d);
	}

	@Override public final DoubleUnaryOperator andThen(DoubleUnaryOperator after) {
		return DoubleFunctionDefaults.andThen(this, after);
	}

	@Override public final DoubleUnaryOperator compose(DoubleUnaryOperator before) {
		return DoubleFunctionDefaults.compose(this, before);
	}

	@Override public final BiPredicate or(BiPredicate other) {
		return BiPredicateDefaults.or(this, other);
	}

	@Override public final boolean test(Object f, Object s) {
		// Uses AND over the two stored BiPredicates applied to (f, s).
		return BiPredicateDefaults.testAnd((BiPredicate)this.first, (BiPredicate)this.second, f, s);
	}

	@Override public final DoublePredicate and(DoublePredicate d) {
		return DoublePredicateDefaults.and(this, d);
	}

	@Override public final DoublePredicate negateDoublePredicate() {
		return DoublePredicateDefaults.negate(this);
	}

	@Override public final DoublePredicate or(DoublePredicate other) {
		return DoublePredicateDefaults.or(this, other);
	}

	@Override public final boolean test(double d) {
		// Uses AND over the two stored double predicates.
		return DoublePredicateDefaults.testAnd((DoublePredicate)this.first, (DoublePredicate)this.second, d);
	}

	@Override public final LongPredicate and(LongPredicate p) {
		return LongPredicateDefaults.and(this, p);
	}

	@Override public final LongPredicate negateLongPredicate() {
		return LongPredicateDefaults.negate(this);
	}

	@Override public final LongPredicate or(LongPredicate other) {
		return LongPredicateDefaults.or(this, other);
	}

	@Override public final boolean test(long l) {
		// Uses OR over the two stored long predicates.
		return LongPredicateDefaults.testOr((LongPredicate)this.first, (LongPredicate)this.second, l);
	}

	@Override public final Predicate and(Predicate other) {
		return PredicateDefaults.and(this, other);
	}

	@Override public final Predicate negate() {
		return PredicateDefaults.negate(this);
	}

	@Override public final Predicate or(Predicate other) {
		return PredicateDefaults.or(this, other);
	}

	@Override public final boolean test(Object a1) {
		// Uses OR over the two stored object predicates.
		return PredicateDefaults.testOr((Predicate)this.first, (Predicate)this.second, a1);
	}

	@Override public final Object execute() {
		// Takes the same Uploader and TransportContext pairing as DelegatingContinuation's kind 0,
		// but calls Uploader.b and never reads kind.
		return Uploader.b((Uploader)this.first, (TransportContext)this.second);
	}
}
