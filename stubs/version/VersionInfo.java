// Stand-in for a library's parsed version: major, minor, patch and the text after a dash.
package version;

public final class VersionInfo {
    public final int major;
    public final int minor;
    public final int patch;
    public final String suffix;

    public VersionInfo(int major, int minor, int patch, String suffix) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.suffix = suffix;
    }
}
