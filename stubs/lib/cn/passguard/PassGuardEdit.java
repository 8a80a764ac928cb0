// Stand-in for the vendor's PassGuard secure-keyboard SDK (cn.passguard), which is not available here.
package cn.passguard;

public class PassGuardEdit {

    /**
     * The vendor's licence cannot be verified without the SDK, so no key is ever accepted.
     * @return always false (not licensed)
     */
    public static boolean setLicense(String license) {
        return false;
    }
}
