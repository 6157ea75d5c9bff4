/*
 * Converts bytes to MB as a float: 1048576 bytes gives 1.0.
 */
package photoutils;

public class SizeUtils {

    public static float getSizeInMB(long sizeInBytes) {
        return sizeInBytes / 1024f / 1024f;
    }
}
