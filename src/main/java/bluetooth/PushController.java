package bluetooth;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import app.config.CyririxEngine;
import net.garvilia.cyririx.network.TCBaseConnectionService;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;

public class PushController extends Module {

    /**
     * These values go into Message.what of messages sent to the TCBaseConnectionService handler.
     * SENDER_KEY is the key JsonUtils.mergeInto uses to spot duplicate senders.
     */
    public static final int MSG_NONE = 0;
    /**
     * Message id used when the server is started.
     */
    public static final int MSG_SERVER_START = 1001;
    /**
     * Message id used when the client connects to a group-owner address.
     */
    public static final int MSG_CLIENT_CONNECT = 1002;
    public static final int MSG_SOCKET_CLOSED = 1003;
    public static final int MSG_SOCKET_ERROR = 1004;
    /**
     * Message id used when pushing outbound payloads.
     */
    public static final int MSG_PUSH_OUT = 1005;
    public static final int MSG_DATA_RECEIVED = 1006;
    public static final int MSG_STATUS_CHANGED = 1007;
    public static final int MSG_PEER_FOUND = 1008;

    public static final int MSG_PEER_LOST = 1009;
    public static final int MSG_GROUP_JOINED = 2001;
    public static final int MSG_GROUP_LEFT = 2002;

    /**
     * Size above which lists get sliced.
     */
    public static final int MAX_LIST_SIZE = 50;
    /**
     * Key for sender in payloads.
     */
    public static final String SENDER_KEY = "sender";
    /**
     * Key for timestamp in payloads.
     */
    public static final String TIME_KEY = "time";
    /**
     * Key for message in payloads.
     */
    public static final String MESSAGE_KEY = "msg";

    /**
     * release and stop do the same thing: they stop only the service started through
     * startService.
     */
    public void release() {
      stopService();
    }

    public void stop() {
        stopService();
    }


    /**
     * Set by startService and cleared by stopService. While it is non-null, a service started
     * here is still running.
     */
    public Intent serviceIntent = null;

    public Session messageListener = null;

    /**
     * Both addresses stay empty strings until they are set.
     */
    public String groupOwnerAddress = "";
    public int port;
    public String deviceAddress = "";

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public Session getMessageListener() {
        return this.messageListener;
    }

    /**
     * Stores any value without a range check and always returns true.
     */
    public boolean setPort(int port) {
        this.port = port;
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    public PushController(CyririxEngine engine) {
        super(engine);
        // The default port is used until setPort is called.
        port = 6666;
    }

    /**
     * Requires TCBaseConnectionService.getInstance() to be non-null. send checks this
     * before calling.
     */
    public void sendPushMessage(String msgToSend) {
        Log.d("PUSH", "pushOutMessage : " + msgToSend);
        Message msg = TCBaseConnectionService.getInstance().getHandler().obtainMessage();
        msg.what = PushController.MSG_PUSH_OUT;
        msg.obj = msgToSend;
        TCBaseConnectionService.getInstance().getHandler().sendMessage(msg);
    }


    public void stopService() {
        if (serviceIntent != null) {
            engine.getContext().stopService(serviceIntent);
            serviceIntent = null;
        }
    }


    /**
     * Drops the message without notice when the connection service is not running. The device
     * address is sent as the sender.
     */
    public void send(String msgSend) {
        if (TCBaseConnectionService.getInstance() != null) {
            TCBaseNetworkMessage tcMSg = new TCBaseNetworkMessage(getDeviceAddress(), msgSend,
                    null);
            String sMsg = TCBaseNetworkMessage.toJson(tcMSg).toString();
            this.sendPushMessage(sMsg);
        }
    }

    public void setDeviceAddress(String inDevice) {
        this.deviceAddress = inDevice;
    }

    public void setMessageListener(Session inMessageList) {
        this.messageListener = inMessageList;
    }

    public void connect(String inAddr) {
        Log.d("TAG", "startSocketClient : client connect to group owner : " + inAddr);
        groupOwnerAddress = inAddr;
        // The handler message is posted from a background thread, so this method returns before
        // the service exists.
        Thread clientThread = new Thread() {
            @Override
            public void run() {
                while (TCBaseConnectionService.getInstance() == null) {
                    // wait for the TCBaseConnectionService to be ready to receive messages
                }
                Message msg = TCBaseConnectionService.getInstance().getHandler().obtainMessage();
                msg.what = PushController.MSG_CLIENT_CONNECT;
                msg.obj = groupOwnerAddress;
                TCBaseConnectionService.getInstance().getHandler().sendMessage(msg);
            }
        };
        clientThread.start();
    }

    /**
     * Starts a background thread which will send a MSG_SERVER_START after the TCBaseConnectionService is ready
     */
    public void startServer() {
        Thread clientThread = new Thread() {
            @Override
            public void run() {
                while (TCBaseConnectionService.getInstance() == null) {
                    // wait for the TCBaseConnectionService to be ready to receive messages
                }
                Message msg = TCBaseConnectionService.getInstance().getHandler().obtainMessage();
                msg.what = PushController.MSG_SERVER_START;
                TCBaseConnectionService.getInstance().getHandler().sendMessage(msg);
            }
        };
        clientThread.start();
    }

    /**
     * Overwrites any earlier serviceIntent and always returns true.
     */
    public boolean startService(Class<?> serviceClass) {
        serviceIntent = new Intent(engine.getContext(), serviceClass);
        engine.getContext().startService(serviceIntent);
        return true;
    }

}
