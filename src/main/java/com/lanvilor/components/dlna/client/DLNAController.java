/*
 * Sends AVTransport, ConnectionManager and RenderingControl actions to one DLNA device through a
 * jupnp control point and hands the replies back through small callback interfaces. init must run
 * first, because every public method resolves its service from the stored device and sends through
 * the stored UpnpService. Each action method builds a jupnp callback subclass, passes it to
 * execute, and returns at once; later the subclass forwards either the result (or a plain notice
 * for commands) or the UpnpResponse of a failure to the caller's callback. Service objects are
 * kept in a static table that every instance shares.
 */
package com.lanvilor.components.dlna.client;

import com.lanvilor.components.dlna.DlnaDevice;

import java.util.Hashtable;

import org.androidannotations.annotations.EBean;
import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.connectionmanager.callback.GetProtocolInfo;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.renderingcontrol.callback.GetMute;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetMute;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

@EBean
public class DLNAController {
    private static final String TAG = "DLNAClient";

    /**
     * UDA service type names passed to getService; each public action uses one of these three.
     */
    private static final String AV_TRANSPORT = "AVTransport";
    private static final String CONNECTION_MANAGER = "ConnectionManager";
    private static final String RENDERING_CONTROL = "RenderingControl";

    /**
     * Static, so one table is shared by every DLNAController instance; it is filled in getService
     * with services found on whichever device was set by init.
     */
    private static final Hashtable<String, Service> sDeviceServices = new Hashtable<String, Service>(4);

    private UpnpService uPnPService;
    private DlnaDevice deviceItem = null;

    public void init(UpnpService uPnPService, DlnaDevice device) {
        this.uPnPService = uPnPService;
        this.deviceItem = device;
    }

    /**
     * Looks up the service by UDA type name on the device from init and stores a found service in
     * the shared table. A service the device lacks makes the public action method throw
     * IllegalStateException before anything is sent, and calling this before init fails on the
     * null device.
     */
    private Service getService(String serviceId) {
        Service service;
        if (sDeviceServices.contains(serviceId)) {
            service = sDeviceServices.get(serviceId);
        } else {
            service = deviceItem.getDevice().findService(new UDAServiceType(serviceId));
            if (service != null) {
                sDeviceServices.put(serviceId, service);
            } else {
                throw new IllegalStateException(String.format("Service '%s' not found", serviceId));
            }
        }
        return service;
    }

    public DlnaDevice getDeviceItem() {
        return deviceItem;
    }

    /**
     * Sending is asynchronous: the control point runs the action, and the reply later reaches the
     * callback's received/success or failure override.
     */
    private void execute(ActionCallback actionCallback) {
        uPnPService.getControlPoint().execute(actionCallback);
    }

    /**
     * Forwards the MediaInfo on success; on failure only the UpnpResponse reaches the caller and
     * the message string is dropped, as in every method below.
     */
    public void getMediaInfo(final GetMediaInfoCallback infoCallback) {
        execute(new GetMediaInfo(getService(AV_TRANSPORT)) {
            @Override
            public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                infoCallback.onResult(mediaInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                infoCallback.onError(upnpResponse);
            }
        });
    }

    public void getPositionInfo(final GetPositionInfoCallback infoCallback) {
        execute(new GetPositionInfo(getService(AV_TRANSPORT)) {
            @Override
            public void received(ActionInvocation actionInvocation, PositionInfo positionInfo) {
                infoCallback.onResult(positionInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    /**
     * Only the sink protocol infos are passed to the caller; the source list in the reply is
     * discarded.
     */
    public void getProtocolInfo(final GetProtocolInfoCallback infoCallback) {
        execute(new GetProtocolInfo(getService(CONNECTION_MANAGER)) {
            @Override
            public void received(ActionInvocation actionInvocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos) {
                infoCallback.onResult(sinkProtocolInfos);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    public void getTransportInfo(final GetTransportInfoCallback infoCallback) {
        execute(new GetTransportInfo(getService(AV_TRANSPORT)) {
            @Override
            public void received(ActionInvocation actionInvocation, TransportInfo transportInfo) {
                infoCallback.onResult(transportInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    /**
     * Result is the mute flag as a primitive boolean.
     */
    public void getMute(final GetMuteCallback infoCallback) {
        execute(new GetMute(getService(RENDERING_CONTROL)) {
            @Override
            public void received(ActionInvocation actionInvocation, boolean b) {
                infoCallback.onResult(b);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    public void getVolume(final GetVolumeCallback infoCallback) {
        execute(new GetVolume(getService(RENDERING_CONTROL)) {
            @Override
            public void received(ActionInvocation actionInvocation, int i) {
                infoCallback.onResult(i);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    /**
     * For the command actions, super.success runs the base class's success handling first, and
     * only then is the caller's no-argument onResult called.
     */
    public void pause(final PauseCallback infoCallback) {
        execute(new Pause(getService(AV_TRANSPORT)) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                infoCallback.onResult();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    public void play(final PlayCallback infoCallback) {
        execute(new Play(getService(AV_TRANSPORT)) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                infoCallback.onResult();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    public void stop(final StopCallback infoCallback) {
        execute(new Stop(getService(AV_TRANSPORT)) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                infoCallback.onResult();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    /**
     * The position is given to ModelUtil.toTimeString as seconds, so 125 becomes 2 minutes 5
     * seconds in an hours:minutes:seconds string, sent with REL_TIME mode, i.e. relative to the
     * current track.
     */
    public void seek(long position, final SeekCallback infoCallback) {
        SeekMode mode = SeekMode.REL_TIME;
        String target = ModelUtil.toTimeString(position);

        execute(new Seek(getService(AV_TRANSPORT),mode,target) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                infoCallback.onResult();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    /**
     * The URI and its metadata string are passed to the device unchanged.
     */
    public void setAVTransportURI(String uri, String uriMeta, final SetAVTransportURICallback infoCallback) {
        execute(new SetAVTransportURI(getService(AV_TRANSPORT),uri,uriMeta){
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                infoCallback.onResult();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    public void setMute(boolean value, final SetMuteCallback infoCallback) {
        execute(new SetMute(getService(RENDERING_CONTROL), value) {
            @Override
            public void success(ActionInvocation invocation)
            {
                super.success(invocation);
                infoCallback.onResult();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    /**
     * The volume value is passed through with no range check here.
     */
    public void setVolume(long value, final SetVolumeCallback infoCallback) {
        execute(new SetVolume(getService(RENDERING_CONTROL), value) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                infoCallback.onResult();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse o, String s) {
                infoCallback.onError(o);
            }
        });
    }

    /**
     * Base for every callback here: each failure override calls onError with the response.
     */
    public interface ActionExecuteCallback {
        void onError(UpnpResponse o);
    }

    public interface GetMediaInfoCallback extends ActionExecuteCallback{
        void onResult(MediaInfo mediaInfo);
    }

    public interface GetPositionInfoCallback extends ActionExecuteCallback {
        void onResult(PositionInfo positionInfo);
    }

    public interface GetProtocolInfoCallback extends ActionExecuteCallback {
        void onResult(ProtocolInfos protocolInfos);
    }

    public interface GetTransportInfoCallback extends ActionExecuteCallback {
        void onResult(TransportInfo transportInfo);
    }

    public interface GetMuteCallback extends ActionExecuteCallback {
        void onResult(boolean mute);
    }

    /**
     * Extends CommandCallback, so an implementer also has to supply the no-argument onResult;
     * getVolume calls only the int version.
     */
    public interface GetVolumeCallback  extends CommandCallback {
        void onResult(int volume);
    }

    /**
     * Used by actions that return no value, where onResult just reports that the device accepted
     * the action.
     */
    public interface CommandCallback extends ActionExecuteCallback {
        void onResult();
    }

    /**
     * These marker interfaces add nothing to CommandCallback; they give each command method its
     * own parameter type.
     */
    public interface PauseCallback extends CommandCallback {
    }

    public interface PlayCallback extends CommandCallback {
    }

    public interface StopCallback extends CommandCallback {
    }

    public interface SeekCallback extends CommandCallback {
    }

    public interface SetMuteCallback extends CommandCallback {
    }

    public interface SetAVTransportURICallback extends CommandCallback {
    }

    public interface SetVolumeCallback extends CommandCallback {
    }
}
