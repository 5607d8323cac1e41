/*
 * Listener for the stages of one transfer: download start, each chunk and end, a plain HTTP reply,
 * and upload start, progress and end. Each call carries the request's RingNetINotify.
 */
package symetor.net;

public interface OnStreamDataListner{
	public void OnStartDataRecv(RingNetINotify n, int ringid,String ringname,String downloadpath,int useidasname);
	/**
	 * Only the first length bytes of buffer are valid data.
	 */
	public void OnDataReceived( RingNetINotify n,byte[] buffer, int length);
	public void OnEndDataRecv(RingNetINotify n);

	public void OnHttpResult(RingNetINotify n,String httpresult);
	
	public void OnStartDataSend( RingNetINotify n);
	public void OnDataSent(RingNetINotify n,long bytehaveuploaded, long filesize);
	public void OnEndDataSent( RingNetINotify n, String info,int errCode);
}
