/*
 * Parses a ring-item listing XML stream with SAX into one RI.RingItems. Each ringitem element
 * becomes an RI.RingItem, filled from its attributes and its child elements' text, and is added to
 * the list when it closes. The text of total_pages, cur_page and total_count sets paging values on
 * the list itself. getRingItems builds a namespace-aware parser with external entities switched
 * off and hands the stream to a handler kept in a field, so one instance reuses that handler,
 * while startDocument makes a fresh result for each parse. The handler keeps the open element's
 * local name in preTAG, which tells characters where text belongs.
 */
package symetor.data;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RingItemsXML {
	/**
	 * Created once in the constructor and reused by every getRingItems call; its result is
	 * replaced at the start of each document.
	 */
	RingItemHandle itemHandle = null;

	
	public RingItemsXML() {
		super();
		itemHandle = new RingItemHandle();
	}
	
	
	public RI.RingItems getRingItems(InputStream inputStream) throws Throwable {
		/* 得到SAXParserFactory实例 */
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler's tag checks compare localName, which the parser fills reliably only when it
		// is namespace-aware.
		factory.setNamespaceAware(true);
		/* 禁止解析外部实体 */
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		/* 得到SAXParser实例 */
		SAXParser parser = factory.newSAXParser();
		/* 解析文件 */
		parser.parse(inputStream, itemHandle);
		return itemHandle.getRingItems();
	}
	
	private class RingItemHandle extends DefaultHandler {
		
		private RI.RingItems ritems;
		/**
		 * The ringitem being filled; set only between a ringitem's start and end tags, and null
		 * elsewhere.
		 */
		private RI.RingItem item;
		/**
		 * Local name of the latest start tag, cleared at any end tag, so text that follows a
		 * closed child element is not routed to a field.
		 */
		private String  preTAG;

		public RI.RingItems getRingItems() {
			return ritems;
		}

		/**
		 * 判断当前事件是否为文档的开始事件
		 */
		@Override
		public void startDocument() throws SAXException {
			ritems = new RI.RingItems();
			ritems.items = new ArrayList<RI.RingItem>();
		}

		/**
		 * 判断当前事件是否为标签元素事件
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("ringitem".equals(localName)) {
				item = new RI.RingItem();
				// id and the other numeric attributes go through getIntValue, so a missing one
				// stores -1 and a non-numeric one stores 0.
				int iv = getIntValue(attributes, "id");
				item.setId(iv);
			
				// Text attributes are set only when present, so absent ones leave the RingItem's
				// own values.
				int idx = attributes.getIndex("singer");
				if (idx >= 0) {
					String s = attributes.getValue(idx);
					item.setSinger(s);
				}
				
				idx = attributes.getIndex("artist");
				if (idx >= 0) {
					item.setArtist(attributes.getValue(idx));
				}
				idx = attributes.getIndex("album");
				if (idx >= 0) {
					item.setAlbum(attributes.getValue(idx));
				}
				idx = attributes.getIndex("contri");
				if (idx >= 0) {
					item.setContributor(attributes.getValue(idx));
				}
				
				iv = getIntValue(attributes, "seralloc_id");
				item.setSerAllocID(iv);
				
				iv = getIntValue(attributes, "dur");
				item.setDuration(iv);
				iv = getIntValue(attributes, "bytes");
				item.setFileSize(iv);
				iv = getIntValue(attributes, "markn");
				item.setMarknum(iv);
				iv = getIntValue(attributes, "clickn");
				item.setClicknum(iv);
				
				iv = getIntValue(attributes, "dln");
				item.setDownloadnum(iv);
				iv = getIntValue(attributes, "discusn");
				item.setDiscussnum(iv);
				iv = getIntValue(attributes, "praisen");
				item.setPraisenum(iv);
				iv = getIntValue(attributes, "disliken");
				item.setDislikenum(iv);
				
				iv = getIntValue(attributes, "setringn");
				item.setSetRingnum(iv);
				iv = getIntValue(attributes, "sharen");
				item.setShareRingnum(iv);
				
				iv = getIntValue(attributes, "bitrate");
				item.setBitrate(iv);
				iv = getIntValue(attributes, "samplerate");
				item.setSamplerate(iv);
				iv = getIntValue(attributes, "chn");
				item.setChn(iv);
			}
			preTAG = localName;
		}

		
		int getIntValue(Attributes attributes, String keystring) {
			// -1 marks a missing attribute; it becomes 0 once the attribute exists and stays 0 if
			// parsing fails. Example: id="42" gives 42, id="x" gives 0, and no id gives -1.
			int iv = -1;
			int idx = attributes.getIndex(keystring);
			if (idx >= 0) {
				String s = attributes.getValue(idx);
				iv = 0;
				try {
					iv = Integer.valueOf(s);
				} catch (Exception ex) {

				}
			}
			return iv;
		}
		
		/**
		 * 判断当前事件是否为标签元素结束事件
		 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("ringitem".equals(localName)) {
				// Adds in document order; the ringitem's child text has already been written into
				// item by this point.
				ritems.items.add(item);
				item = null;
			}
			preTAG = null;
		}

		/**
		 * 判断当前事件是否为标签内的文本事件
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(preTAG!=null)
			{
				// SAX may split one element's text across calls, so name, nickname, keys and
				// comment append each chunk, while md5, url and uptime take the latest chunk as
				// is. All of these expect to be inside a ringitem, where item is set.
				String data = new String(ch,start,length);
				if("name".equals(preTAG))
				{
					item.setName(item.getName() + data);
				}
				else if("md5".equals(preTAG))
				{
					item.setMD5(data);
				}
				else if("nickname".equals(preTAG))
				{
					item.setRingNickName(item.getRingNickName() + data);
				}
				else if("keys".equals(preTAG))
				{
					item.setKeys(item.getKeys() + data);
				}
				else if("url".equals(preTAG))
				{
					item.setUrl(data);
				}
				else if("uptime".equals(preTAG))
				{
					item.setUploadtime(data);
				}
				
				// Paging values parse each chunk on its own: "12" gives 12, and anything
				// Integer.valueOf rejects, including surrounding spaces, gives 0.
				if("total_pages".equals(preTAG))
				{
					int iv = 0;
					try{
						iv = Integer.valueOf(data);
					}
					catch(Exception e)
					{
						
					}
					ritems.setTotalPages(iv);
				}
				else if("cur_page".equals(preTAG))
				{
					int iv = 0;
					try{
						iv = Integer.valueOf(data);
					}
					catch(Exception e)
					{
						
					}
					ritems.setCurPage(iv);
				}
				else if("total_count".equals(preTAG))
				{
					int iv = 0;
					try{
						iv = Integer.valueOf(data);
					}
					catch(Exception e)
					{
						
					}
					ritems.setTotalCount(iv);
				}
				else if("comment".equals(preTAG))
				{
					String comment = item.getComment();
					comment += data;
					item.setComment(comment);
				}
				
			}
			
		}
	}

}
