/*
 * Passes each stream and HTTP callback it receives on to a single replaceable listener, and
 * silently drops the call while no listener is set.
 */
package symetor.net;

public class StreamDataInterfaceServer implements OnStreamDataListner {
	
	public OnStreamDataListner mOnDataRecvListner;
	@Override
	public void OnDataReceived(RingNetINotify N, byte[] buffer, int len) {
		// The null check lets callbacks arrive before setOnDataRecvListener without failing.
		if(mOnDataRecvListner!=null){
		mOnDataRecvListner.OnDataReceived(N, buffer, len);
		}
	}

	@Override
	public void OnStartDataRecv(RingNetINotify N, int ringid, String fileName,
			String downloadpath, int useidasname) {
		if(mOnDataRecvListner!=null){
		mOnDataRecvListner.OnStartDataRecv(N, ringid, fileName, downloadpath, useidasname);
		}
	}

	@Override
	public void OnEndDataRecv(RingNetINotify N) {
		if(mOnDataRecvListner!=null){
		mOnDataRecvListner.OnEndDataRecv(N);
		}
	}

	@Override
	public void OnHttpResult(RingNetINotify n, String result) {
		if(mOnDataRecvListner!=null){
		mOnDataRecvListner.OnHttpResult(n, result);
		}
	}

	/**
	 * Only one listener is held, so this replaces any earlier one; passing null turns forwarding
	 * off.
	 */
	public void setOnDataRecvListener(OnStreamDataListner l){
		this.mOnDataRecvListner=l;
	}
	@Override
	public void OnStartDataSend(RingNetINotify n) {
		if(mOnDataRecvListner!=null){
		mOnDataRecvListner.OnStartDataSend(n);
		}
	}

	@Override
	public void OnDataSent(RingNetINotify n, long sentlen, long towholelen) {
		if(mOnDataRecvListner!=null){
		mOnDataRecvListner.OnDataSent(n, sentlen, towholelen);
		}
	}

	@Override
	public void OnEndDataSent(RingNetINotify n, String info, int errCode) {
		if(mOnDataRecvListner!=null){
		mOnDataRecvListner.OnEndDataSent(n, info, errCode);
		}
	}

}
