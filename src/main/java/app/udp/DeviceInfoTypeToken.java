/*
 * Gson TypeToken capturing UdpMessage<DeviceInfo>, so pong data parses as DeviceInfo.
 */
package app.udp;

import app.udp.model.DeviceInfo;
import app.udp.model.UdpMessage;

import com.google.gson.reflect.TypeToken;

class DeviceInfoTypeToken extends TypeToken<UdpMessage<DeviceInfo>> {
    DeviceInfoTypeToken(UdpServer server) {
    }
}
