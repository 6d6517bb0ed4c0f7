/*
 * Gson TypeToken subclass that captures UdpMessage<ConfirmationInfo>, so the message data parses
 * as ConfirmationInfo.
 */
package app.udp;

import app.udp.model.ConfirmationInfo;
import app.udp.model.UdpMessage;

import com.google.gson.reflect.TypeToken;

class ConfirmationTypeToken extends TypeToken<UdpMessage<ConfirmationInfo>> {
    ConfirmationTypeToken(UdpClient client) {
    }
}
