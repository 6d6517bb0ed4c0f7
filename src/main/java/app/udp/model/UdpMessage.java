package app.udp.model;

import com.lanvilor.share.udp.model.Command;
import com.lanvilor.utils.ConvertUtils;

/**
 * One LAN-share datagram: a command and its payload, sent as JSON.
 */
public class UdpMessage<T> {
    private Command command;
    private T data;

    public UdpMessage(Command command, T data) {
        this.command = command;
        this.data = data;
    }

    public Command getCommand() {
        return command;
    }

    public T getData() {
        return data;
    }

    /**
     * The JSON form as bytes, in the charset the receivers decode with.
     */
    public byte[] convert() {
        return ConvertUtils.getGson().toJson(this).getBytes();
    }
}
