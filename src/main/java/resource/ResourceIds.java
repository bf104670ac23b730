/*
 * Holds two fixed integer resource identifiers as constants.
 */
package resource;

public final class ResourceIds
{

    public static final int imageUploadMessageId = 2131296795;
    public static final int imageUploadTitleId = 2131296626;

    public ResourceIds()
    {
    }

}
