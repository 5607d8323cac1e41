/*
 * Reads an update-check XML with SAX into a VersionInfo. The integer fields come from the text of
 * the version and compatibility elements, the program name, url and new-feature text are joined
 * from their text chunks, and each detail_feature or fix_feature element adds one string to its
 * list. The handler is made once in the constructor and reused by getVersionInfo, but
 * startDocument replaces its VersionInfo and lists, so each parse returns a new object. preTAG
 * holds the open element's local name and routes text in characters.
 */
package symetor.data;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionXML {

	VersionInfoHandle itemHandle = null;
	
	public VersionXML() {
		super();
		itemHandle = new VersionInfoHandle();
	}
    /**
     * Plain holder filled by the handler: int fields stay 0 and String fields stay null when their
     * element is absent.
     */
    public static class VersionInfo {
    	public int    versionCode;
    	public int    majorVersion;
    	public int    minorVersion;
    	public int    compMajorVersion;
    	public int    compMinorVersion;
    	public int    compVersionCode;
    	public String prgramName;
    	public String newFeature;
    	public String url;
    	public ArrayList<String> detailFeature;
    	public ArrayList<String> fixFeature;
    }
	
	public VersionInfo getVersionInfo(InputStream inputStream) throws Throwable {
		/* 得到SAXParserFactory实例 */
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler matches on localName, which the parser fills reliably only when it is
		// namespace-aware.
		factory.setNamespaceAware(true);
		/* 禁止解析外部实体 */
		try {
			// A parser lacking one of these features throws here; the exception is ignored and
			// parsing continues.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		/* 得到SAXParser实例 */
		SAXParser parser = factory.newSAXParser();
		/* 解析文件 */
		parser.parse(inputStream, itemHandle);
		return itemHandle.getVersionInfo();
	}
	
	private class VersionInfoHandle extends DefaultHandler {
		
		private VersionInfo  mVersionInfo;
		private String  preTAG;

		public VersionInfo getVersionInfo() {
			return mVersionInfo;
		}

		/**
		 * 判断当前事件是否为文档的开始事件
		 */
		@Override
		public void startDocument() throws SAXException {
			mVersionInfo = new VersionInfo();
			// Both lists exist before parsing starts, so the feature elements can add to them.
			mVersionInfo.detailFeature = new ArrayList<String>();
			mVersionInfo.fixFeature = new ArrayList<String>();
		}

		/**
		 * 判断当前事件是否为标签元素事件
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			boolean isinner = false;
			if("detail_feature".equals(localName))
			{
				isinner = true;
				// An empty entry is added first so characters can append the element's text chunks
				// to the last entry; two detail_feature elements give two strings.
				mVersionInfo.detailFeature.add("");
			}
			if("fix_feature".equals(localName))
			{
				mVersionInfo.fixFeature.add("");
			}
			preTAG = localName;
		}

	
		/**
		 * keystring is not used. Data "3" gives 3, and text that Integer.valueOf rejects, such as
		 * " 3" with a space, gives 0.
		 */
		int getIntValue(String data, String keystring) {
			int iv = 0;
			try{
				iv = Integer.valueOf(data);
			}
			catch(Exception e)
			{
				
			}
			return iv;
		}
		
	
		/**
		 * 判断当前事件是否为标签元素结束事件
		 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			boolean isinner = false;
			if("detail_feature".equals(localName))
			{
				isinner = true;
			}
			// Clearing preTAG stops text that follows a closed element from being added to it.
			preTAG = null;
		}

		/**
		 * 判断当前事件是否为标签内的文本事件
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(preTAG!=null)
			{
				String data = new String(ch,start,length);
				// Integer fields parse each chunk on its own, so the stored value is that of the
				// last chunk delivered.
				if("version_code".equals(preTAG))
				{
					int iv = getIntValue(data, "version_code");
					mVersionInfo.versionCode = iv;
				}
				if("major_version".equals(preTAG)){
					int iv = getIntValue(data, "major_version");
					mVersionInfo.majorVersion = iv;
				}
				if("minor_version".equals(preTAG)){
					int iv = getIntValue(data, "minor_version");
					mVersionInfo.minorVersion = iv;
				}
				
				if("compatible_maj_version".equals(preTAG)){
					int iv = getIntValue(data, "compatible_maj_version");
					mVersionInfo.compMajorVersion = iv;
				}
				if("compatible_min_version".equals(preTAG)){
					int iv = getIntValue(data, "compatible_min_version");
					mVersionInfo.compMinorVersion = iv;
				}
				if("compatible_version_code".equals(preTAG)){
					int iv = getIntValue(data, "compatible_version_code");
					mVersionInfo.compVersionCode = iv;
				}
				// SAX may split a text into several chunks, so they are appended; each
				// detail_feature or fix_feature element starts its own list entry.
				if("program_name".equals(preTAG)){
					mVersionInfo.prgramName = mVersionInfo.prgramName == null ? data : mVersionInfo.prgramName + data;
				}
				if("url".equals(preTAG)) {
					mVersionInfo.url = mVersionInfo.url == null ? data : mVersionInfo.url + data;
				}
				if("new_feature".equals(preTAG)){
					mVersionInfo.newFeature = mVersionInfo.newFeature == null ? data : mVersionInfo.newFeature + data;
				}
				if("detail_feature".equals(preTAG)){
					int last = mVersionInfo.detailFeature.size() - 1;
					mVersionInfo.detailFeature.set(last, mVersionInfo.detailFeature.get(last) + data);
				}
				if("fix_feature".equals(preTAG)){
					int last = mVersionInfo.fixFeature.size() - 1;
					mVersionInfo.fixFeature.set(last, mVersionInfo.fixFeature.get(last) + data);
				}
				
			}
			
		}
	}

}
