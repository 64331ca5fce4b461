/*
 * Static helpers for building strings, doing small long and float arithmetic, registering
 * algorithm names on a BouncyCastle ConfigurableProvider, reading octets from an ASN.1 sequence,
 * and producing one-element iterators of a security provider and a component registrar. The class
 * also implements ComponentRegistrarProcessor by returning a registrar's component list as is.
 * Several addAlgorithm helpers append to a caller's StringBuilder, register the result, then
 * return a fresh builder for the next registration, leaving the passed builder modified.
 */
package com.elrifen.jni.streams;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.jni.security.SecurityProvider;
import com.elrifen.jni.services.SecurityProviderEntry;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public final class MathUtils implements ComponentRegistrarProcessor {

    public static void throwNullClass(int index, int i2, Class cls) {
        // Always throws NullPointerException, since throwing a null reference does so, and it
        // never returns.
        throw null;
    }

    public static String concatClassName(Object obj, String prefix) {
        // A null obj throws NullPointerException. For example, the prefix "type: " with a String
        // gives "type: java.lang.String".
        return prefix.concat(obj.getClass().getName());
    }

    public static void throwNullObject(Object obj) {
        throw null;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }
    public static String concatIntSegments(String first, int second, String third, int fourth) {
        // The ints are appended as decimal text, so ("a", 1, "b", 2) gives "a1b2".
        return new StringBuilder(first).append(second).append(third).append(fourth).toString();
    }

    public static String concatFragment(String first, Fragment second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }
    public static String concatException(String prefix, IOException e) {
        return new StringBuilder(prefix).append(e).toString();
    }
    public static long multiplyAddLong(long a, long b, long c, long d) {
        // Plain long arithmetic that wraps silently on overflow. For example, (2, 3, 4, 5) gives
        // 2*3+4+5 = 15.
        return (a * b + c) + d;
    }

    public static String concatTwo(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static long multiplyAddChain(long a, long b, long c, long d, long e) {
        // Computes ((a*b)+c)*d+e, wrapping silently on overflow. For example, (2, 3, 4, 5, 6)
        // gives (6+4)*5+6 = 56.
        return ((a * b) + c) * d + e;
    }

    public static Object invokeFunctionArg(zzbl operation, int arg1, List list, int arg2) {
        // The call on the operation's name, arg1 and the list runs first, so if it throws, no
        // element is read. Otherwise the element at arg2 is then returned.
        zzh.zzh(operation.name(), arg1, list);
        return list.get(arg2);
    }

    public static float lerpFloat(float value0, float value1, float fraction, float result) {
        // Returns (value0 - value1) * fraction + result. For (3, 1, 0.5, 1) that is 2 * 0.5 + 1 =
        // 2.
        return (value0 - value1) * fraction + result;
    }

    public static String concatOid(String first, ASN1ObjectIdentifier second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static String concatThreeBuilder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    public static Iterator loadServiceProviders() {
        try {
            // Returns a fixed-size list iterator holding one new SecurityProviderEntry. Any
            // Throwable raised while building it is rethrown as ServiceConfigurationError with the
            // same message and cause.
            return Arrays.asList(new SecurityProvider[]{
                new SecurityProviderEntry()
            }).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static void addAlgorithmConcatOid(String prefix, String fallback, ConfigurableProvider provider, String algorithmType, ASN1ObjectIdentifier oid) {
        // Registers prefix + fallback as the value for algorithmType and oid. For example, ("a",
        // "b") gives "ab".
        provider.addAlgorithm(algorithmType, oid, prefix + fallback);
    }

    public static void addAlgorithmAppend(StringBuilder sb, String content, ConfigurableProvider provider, String algorithmType) {
        // Appends to the caller's builder before registering, so the builder still holds the
        // content afterwards.
        sb.append(content);
        provider.addAlgorithm(algorithmType, sb.toString());
    }
    public static void addAlgorithmOidAppend(StringBuilder sb, ASN1ObjectIdentifier oid, ConfigurableProvider provider, String providerClass) {
        sb.append(oid);
        provider.addAlgorithm(sb.toString(), providerClass);
    }

    public static byte[] cloneOctetsAt(ASN1Sequence sequence, int index) {
        ASN1OctetString octetString = ASN1OctetString.getInstance(sequence.getObjectAt(index));
        // Returns a copy of the octets at index, so changes to the result do not reach the
        // sequence element.
        return org.bouncycastle.util.Arrays.clone(octetString.getOctets());
    }

    public static Iterator loadRegistrars() {
        try {
            return Arrays.asList(new com.elrifen.jni.registrars.RegistrarBase[]{
                new com.elrifen.jni.services.DefaultComponentRegistrar()
            }).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static String appendSecurityMessage(GeneralSecurityException e, StringBuilder sb) {
        // A null message is appended as the text "null".
        sb.append(e.getMessage());
        return sb.toString();
    }

    public static String appendIoMessage(IOException e, StringBuilder sb) {
        sb.append(e.getMessage());
        return sb.toString();
    }

    public static String appendRecyclerLabel(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(recyclerView.exceptionLabel());
        return sb.toString();
    }

    public static StringBuilder addAlgorithmSuffix(ConfigurableProvider provider, String algorithmType, String providerClass, String suffix) {
        provider.addAlgorithm(algorithmType, providerClass);
        // Registration happens before the new builder is made. The returned builder starts with
        // suffix and is independent of any earlier builder.
        return new StringBuilder(suffix);
    }

    public static StringBuilder addAlgorithmAppendBuild(StringBuilder sb, String content, ConfigurableProvider provider, String algorithmType, String providerClass) {
        sb.append(content);
        provider.addAlgorithm(algorithmType, sb.toString());
        return new StringBuilder().append(providerClass);
    }

    public static StringBuilder addAlgorithmOidBuild(StringBuilder sb, String algorithmType, ConfigurableProvider provider, String providerClass, ASN1ObjectIdentifier oid) {
        // The appended builder text becomes the value registered under providerClass and oid, and
        // an empty builder is returned.
        sb.append(algorithmType);
        provider.addAlgorithm(providerClass, oid, sb.toString());
        return new StringBuilder();
    }

    public static StringBuilder addAlgorithmOidFirst(StringBuilder sb, ASN1ObjectIdentifier oid, ConfigurableProvider provider, String providerClass, String algorithmType) {
        // The oid text appended to sb becomes the registered key, and the returned builder starts
        // with algorithmType.
        sb.append(oid);
        provider.addAlgorithm(sb.toString(), providerClass);
        return new StringBuilder().append(algorithmType);
    }

    public static StringBuilder newStringBuilder(String content) {
        return new StringBuilder().append(content);
    }
}
