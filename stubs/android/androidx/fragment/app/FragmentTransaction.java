// Stand-in for androidx.fragment's FragmentTransaction (not served here): the code only declares a field of it.
package androidx.fragment.app;

public abstract class FragmentTransaction {
}
