package androidx.work;

/** The shared hashCode and toString steps that the data classes call. */
public final class OperationKt$$ExternalSyntheticLambda0 {
    public static int m(int a, int b, int c) {
        return (b + a) * c;
    }

    public static int m(int b, int c, boolean z) {
        return (b + Boolean.hashCode(z)) * c;
    }

    public static StringBuilder m_3(String a, int b, String c, int d, String e) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb;
    }
}
