/*
 * Rebuilds a ConnectionTelemetryConfiguration from a parcel in the layout SafeParcelReader reads.
 * validateObjectHeader yields the end position, each field header is then read and its id picks
 * which local to fill, and ensureAtEnd checks the position against that end. Fields not present
 * keep their defaults of null, false or 0. Unknown ids are skipped, so a parcel with extra fields
 * still reads. newArray gives the typed array Parcelable needs.
 */
package app.gms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionTelemetryConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        RootTelemetryConfiguration rootTelemetryConfiguration = null;
        int[] methodInvocationMethodKeyAllowlist = null;
        int[] methodInvocationMethodKeyDisallowlist = null;
        boolean methodInvocationTelemetryEnabled = false;
        boolean methodTimingTelemetryEnabled = false;
        int maxMethodInvocationsLogged = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps only the low 16 bits, so a header of 0x00040005 selects field 5
            // and fills maxMethodInvocationsLogged. A field id that appears twice keeps its last
            // value.
            switch ((char) header) {
                case 1:
                    // Field 1 is a nested object read with RootTelemetryConfiguration's own
                    // CREATOR.
                    rootTelemetryConfiguration = SafeParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                    break;
                case 2:
                    methodInvocationTelemetryEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    methodTimingTelemetryEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    methodInvocationMethodKeyAllowlist = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 5:
                    maxMethodInvocationsLogged = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    methodInvocationMethodKeyDisallowlist = SafeParcelReader.createIntArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // The constructor takes the two flags before the allowlist, which is not the field-id
        // order.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, methodInvocationTelemetryEnabled, methodTimingTelemetryEnabled, methodInvocationMethodKeyAllowlist, maxMethodInvocationsLogged, methodInvocationMethodKeyDisallowlist);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionTelemetryConfiguration[size];
    }
}
