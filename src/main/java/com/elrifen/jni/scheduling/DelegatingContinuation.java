/*
 * Stores two operands and a kind code, and serves as whichever functional interface a caller
 * treats it as. Each single-method entry point casts first and second to the types it needs and
 * hands them, with its own arguments, to a static helper. The predicate tests combine the pair
 * differently: the double and two-argument tests use the OR helpers, while the object and long
 * tests use the AND helpers. The and, or, negate, compose and andThen methods never touch the pair
 * directly; they wrap this instance itself.
 */
package com.elrifen.jni.scheduling;

import android.content.Context;
import android.content.Intent;

import com.elrifen.jni.function.BiFunctionComposer;
import com.elrifen.jni.function.BiPredicateDefaults;
import com.elrifen.jni.function.ConsumerCombinators;
import com.elrifen.jni.function.DoubleFunctionDefaults;
import com.elrifen.jni.function.DoublePredicateDefaults;
import com.elrifen.jni.function.LongPredicateDefaults;
import com.elrifen.jni.function.PredicateDefaults;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.BiFunction;
import java9.util.function.BiPredicate;
import java9.util.function.Consumer;
import java9.util.function.DoublePredicate;
import java9.util.function.DoubleUnaryOperator;
import java9.util.function.Function;
import java9.util.function.LongPredicate;
import java9.util.function.Predicate;

public final class DelegatingContinuation
		implements SynchronizationGuard.CriticalSection,
				Continuation,
				Consumer,
				BiFunction,
				BiPredicate,
				DoublePredicate,
				DoubleUnaryOperator,
				Predicate,
				LongPredicate {

	/**
	 * The required type depends on which method is called, for example a Consumer for accept, a
	 * Context for then, or an Uploader for execute. A wrong type fails with ClassCastException at
	 * that call, not at construction.
	 */
	public final Object first;
	/**
	 * Cast alongside first. For execute it must be a TransportContext, an Iterable or a Map,
	 * depending on kind.
	 */
	public final Object second;

	// selects which wrapped operation apply() and execute() perform
	public final int kind;

	/**
	 * No checks happen here, so the caller must pair the operands with the method that will be
	 * invoked and, where it matters, with the matching kind.
	 */
	public DelegatingContinuation(Object first, Object second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	/**
	 * As a task Continuation, it ignores kind, treats the pair as a Context and an Intent, and
	 * returns whatever FcmBroadcastProcessor.c returns for the finished task.
	 */
	@Override public final Object then(Task task) {
		return FcmBroadcastProcessor.c((Context)this.first, (Intent)this.second, task);
	}

	@Override public final void accept(Object t) {
		// Hands t to acceptBoth together with both stored consumers, so both operands must be
		// Consumers.
		ConsumerCombinators.acceptBoth((Consumer)this.first, (Consumer)this.second, t);
	}

	@Override public final Consumer andThen(Consumer after) {
		return ConsumerCombinators.andThen(this, after);
	}

	@Override public final BiPredicate and(BiPredicate other) {
		return BiPredicateDefaults.and(this, other);
	}

	@Override public final BiPredicate negateBiPredicate() {
		return BiPredicateDefaults.negate(this);
	}

	@Override public final BiPredicate or(BiPredicate other) {
		return BiPredicateDefaults.or(this, other);
	}

	/**
	 * Uses the OR helper for doubles, unlike test(long) and test(Object) in this class, which use
	 * AND.
	 */
	@Override public final boolean test(double d) {
		return DoublePredicateDefaults.testOr((DoublePredicate)this.first, (DoublePredicate)this.second, d);
	}

	@Override public final boolean test(Object f, Object s) {
		// Also OR, over the two stored BiPredicates applied to (f, s).
		return BiPredicateDefaults.testOr((BiPredicate)this.first, (BiPredicate)this.second, f, s);
	}

	@Override public final BiFunction andThen(Function product) {
		switch (kind) {
			case 4:
				return BiFunctionComposer.andThen(this, product);
			default:
				return BiFunctionComposer.andThen(this, product);
		}
	}

	@Override public final Object apply(Object a1, Object a2) {
		int k = this.kind;
		Object f2 = this.second;
		Object f1 = this.first;
		// With kind 4, the pair is an ArrayBlockingQueue and a CompletableFuture passed to
		// CompletableFuture.b. Any other kind hands a stored BiFunction and Function to applyThen.
		// In the kind 4 case, a2 must be null or a Throwable, or the cast throws.
		switch (k) {
			case 4:
				return CompletableFuture.b((ArrayBlockingQueue)f1, (CompletableFuture)f2, a1, (Throwable)a2);
			default:
				return BiFunctionComposer.applyThen((BiFunction)f1, (Function)f2, a1, a2);
		}
	}

	@Override public final double applyAsDouble(double d) {
		// Runs d through the two stored operators with the compose helper, whereas
		// DelegatingFunction.applyAsDouble uses applyAndThen on its pair.
		return DoubleFunctionDefaults.applyCompose((DoubleUnaryOperator)this.first, (DoubleUnaryOperator)this.second, d);
	}

	@Override public final DoubleUnaryOperator andThen(DoubleUnaryOperator after) {
		return DoubleFunctionDefaults.andThen(this, after);
	}

	@Override public final DoublePredicate and(DoublePredicate p) {
		return DoublePredicateDefaults.and(this, p);
	}

	@Override public final DoublePredicate negateDoublePredicate() {
		return DoublePredicateDefaults.negate(this);
	}

	@Override public final DoublePredicate or(DoublePredicate other) {
		return DoublePredicateDefaults.or(this, other);
	}

	@Override public final DoubleUnaryOperator compose(DoubleUnaryOperator before) {
		return DoubleFunctionDefaults.compose(this, before);
	}

	@Override public final boolean test(Object o) {
		// Uses AND over the two stored predicates for a single object.
		return PredicateDefaults.testAnd((Predicate)this.first, (Predicate)this.second, o);
	}

	@Override public final boolean test(long l) {
		// Uses AND over the two stored long predicates.
		return LongPredicateDefaults.testAnd((LongPredicate)this.first, (LongPredicate)this.second, l);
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

	@Override public final Object execute() {
		int k = this.kind;
		Object f2 = this.second;
		Object f1 = this.first;
		// first is always cast to Uploader. Kind 0 expects a TransportContext, kind 1 an Iterable,
		// and every other kind, 4 included, a Map.
		switch (k) {
			case 0:
				return Uploader.d((Uploader)f1, (TransportContext)f2);
			case 1:
				return Uploader.g((Uploader)f1, (Iterable)f2);
			default:
				return Uploader.c((Uploader)f1, (Map)f2);
		}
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
}
