/*
 * Current protocol version, and the accepted versions 1 and 2.
 */
package app.ipc;

public abstract class ProtocolVersions {

    public static final int CURRENT_VERSION = 2;

    public static final int[] SUPPORTED_VERSIONS = { 0x01, 0x02 };

}
