/*
 * Parcelable handle that lets a result be sent back across processes. Writing it to a Parcel
 * stores a binder, and reading it on the other side yields an IResultReceiver that points back to
 * the writer. On the owning side, a ReceiverStub created on first write gets the send calls and
 * forwards them to onReceiveResult, which subclasses override.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    /**
     * handler is final and null, so ReceiverStub.send takes the direct branch and onReceiveResult
     * runs on the thread that delivered the binder call.
     */
    final Handler handler = null;
    IResultReceiver receiver;

    /**
     * CREATOR uses this constructor; the receiver is a proxy to the writing process, or the
     * original stub when the Parcel is read in the same process.
     */
    ResultReceiver(Parcel parcel) {
        this.receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The lock stops two concurrent writes from creating two stubs, so every copy written to a
        // Parcel refers to one binder.
        synchronized(this) {
            if(this.receiver == null) {
                this.receiver = new ReceiverStub();
            }

            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {
        ReceiverStub() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            Handler handler = ResultReceiver.this.handler;
            if(handler != null) {
                handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }

        }
    }

    /**
     * Holds the arguments so onReceiveResult can run later on the handler's thread.
     */
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
