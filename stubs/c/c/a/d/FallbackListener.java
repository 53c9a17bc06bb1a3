// Stand-in for the location manager library's fallback listener: told when GPS is off and the network provider is used instead.
package c.c.a.d;

public interface FallbackListener {

    void onFallback();
}
