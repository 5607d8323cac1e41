/*
 * Reads a server result XML and reports whether it signalled success. getResult parses the stream
 * with a fresh ResultHandle, which collects text from success or errors elements and an errors
 * code attribute; getResult then copies these to the caller's buffers and returns OK or FAIL. The
 * handler also writes the outer fields mLastErrCode, mLastErrResult and mInfo, which keep their
 * values across calls until they are overwritten.
 */
package symetor.data;

import java.io.InputStream;
import java.nio.IntBuffer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultXML {
    public static final int OK=0;
    public static final int FAIL=-1;

    public int mLastErrCode=OK;
    public String mLastErrResult="";
    public String mInfo="";
	/**
	 * The collected text is appended to resultstring, so a reused buffer keeps its earlier
	 * content. errCode, when given, receives the code at its current position and needs at least
	 * one slot remaining. An empty success element makes this return FAIL, because only text sets
	 * isok, while mLastErrCode still becomes OK.
	 */
	public int getResult( InputStream inputStream, StringBuffer resultstring, IntBuffer errCode ) throws Throwable {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		ResultHandle itemHandle =new ResultHandle();
		parser.parse( inputStream, itemHandle );
		resultstring.append(itemHandle.resultstring);
		if (errCode!=null) errCode.put(itemHandle.errcode);
		return itemHandle.getResult();
	}

    public String getInfo(){return mInfo;}

	private class ResultHandle extends DefaultHandler {
		private String preTAG;                              //interesting: we do save the previous TAG's info, but how do we get NEXT TAG's info ?
		/**
		 * Starts at FAIL, so a document with neither a success nor an errors element reports
		 * failure.
		 */
		int isok=FAIL;
        /**
         * Stays 0 when the errors element has no code attribute; a non-integer code gives -1.
         */
        int errcode=0;
        String resultstring ="";

		public int getResult() {
			return isok;
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			/*
			 * 进行XML字段解析
			 */
			if( preTAG != null ) {
				String data = new String( ch, start, length );
				if( "success".equals( preTAG ) ) {
                   isok=OK;
                    // SAX may split the text into several chunks, so they are appended.
                    resultstring +=data;
                    mLastErrResult=resultstring;
				}else if( "errors".equals( preTAG ) ){
                    isok=FAIL;
					resultstring +=data;
                    mLastErrResult=resultstring;
                }else if( "session".equals( preTAG ) ) {
                    mInfo=data;
				}else{
                    // Text under any other element trips this assertion when assertions are
                    // enabled and is otherwise ignored.
                    assert false;
                }
			}
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if( "success".equals( localName ) ) {
                mLastErrCode=OK;
			}
			if( "errors".equals( localName ) ){
                mLastErrCode=FAIL;
                int idx=attributes.getIndex("code");
                if (idx >= 0) {
                    String s = attributes.getValue(idx);
                    try {
                        errcode = Integer.valueOf(s);
                    } catch (Exception ex) {
                        errcode = -1;
                    }
                }
			}
			preTAG = localName;
		}

		public void startDocument() throws SAXException {
		}

		/**
		 * Clearing preTAG here means text that follows a closed child element is not attributed to
		 * its parent.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			preTAG = null;
		}
	}
}
