/*
 * Parses ring-item XML with SAX into a MobileRI.RingItems that holds one RingItem per ringitem
 * element, plus paging counts. getRingItems configures a namespace-aware parser and feeds the
 * stream to RingItemHandle. The handler makes a fresh RingItems at startDocument and builds an
 * item from the attributes at each ringitem start. It adds child-element text to that item by
 * tracking the last opened tag in preTAG, and appends the item to the list at the ringitem end.
 */
package com.symetor.common;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MRingItemsXML {
	/**
	 * One handler is shared by every getRingItems call on this object. Because startDocument
	 * replaces ritems, each call returns only its own document's items, but two parses on one
	 * instance must not overlap.
	 */
	RingItemHandle itemHandle = new RingItemHandle();

	public MobileRI.RingItems getRingItems(InputStream inputStream) throws Throwable{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill in localName, which is what every tag check in
		// the handler compares against.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		try {
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support turning off external entities
		}
		parser.parse(inputStream, itemHandle);
		return itemHandle.getRingItems();
	}
	
	private class RingItemHandle extends DefaultHandler {
		private MobileRI.RingItem item ;
		private MobileRI.RingItems ritems ;
		/**
		 * Holds the most recently opened element name and is cleared at every end tag, so text
		 * that follows a closing tag is dropped.
		 */
		private String preTAG = null;
		
		public MobileRI.RingItems getRingItems() {
			return ritems;
		}
		@Override
		public void characters(char[] ch, int start, int length)throws SAXException {
			// SAX may split text into several calls; the text fields append, md5 keeps just the
			// last chunk.
			if (preTAG != null) {
				int iv = 0;
				String data = new String(ch, start, length);
				// These item tags must sit inside a ringitem, because item is null outside one.
				if("nickname".equals(preTAG)){
					item.setRingNickName(item.getRingNickName() + data);
				} else if("lrc".equals(preTAG)){
					item.setLrc(item.getLrc() + data);
				} else if ("pic".equals(preTAG)){
					item.setPic(item.getPic() + data);
				} else if ("md5".equals(preTAG)) {
					item.setMD5(data);
				}else if(preTAG.equals("total_pages")){
					try {
						// Text that is not an integer, including text with surrounding whitespace,
						// leaves iv at 0. For example, "12" stores 12 and "abc" stores 0. When SAX
						// splits the text, each chunk is parsed on its own and the last chunk
						// wins.
						iv = Integer.valueOf(data);
					} catch (Exception e){
					}
					ritems.setTotalPages(iv);
				} else if(preTAG.equals("cur_page")){
					try {
						iv = Integer.valueOf(data);
					} catch (Exception e){
					}
					ritems.setCurPage(iv);
				} else if(preTAG.equals("total_count")){
					try {
						iv = Integer.valueOf(data);
					} catch (Exception e){
					}
					ritems.setTotalCount(iv);
				} else if("comment".equals(preTAG)){
					String comment = item.getComment();
					comment += data;
					item.setComment(comment);
				}
			}
		}

		/**
		 * Returns -1 when the attribute is absent and 0 when it is present but not an integer. For
		 * example, dur="90" gives 90, no dur gives -1, and dur="x" gives 0.
		 */
		int getIntValue(Attributes attributes, String keystring) {
			int idx = attributes.getIndex(keystring);
			int iv = -1;
			if (idx >= 0) {
				String s = attributes.getValue(idx);
				try {
					iv = Integer.valueOf(s);
				} catch (Exception e){
					iv = 0;
				}
			}
			return iv;
		}
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// id, singer and album are set only when present, so the item otherwise keeps its
			// defaults. Every numeric field is always set, using getIntValue's -1 or 0 for a
			// missing or bad value.
			if("ringitem".equals(localName)){
				item = new MobileRI.RingItem();
				int idx = 0;
				int iv ;
					idx = attributes.getIndex("id");
					if (idx >= 0) {
						item.setId(attributes.getValue(idx));
					}
					idx = attributes.getIndex("singer");
					if (idx >= 0) {
						String s = attributes.getValue(idx);
						item.setSinger(s);
					}
					iv = getIntValue(attributes, "singerid");
					item.setSingerId(iv);
					
					idx = attributes.getIndex("album");
					if (idx >= 0) {
						item.setAlbum(attributes.getValue(idx));
					}
					iv = getIntValue(attributes, "albumid");
					item.setAlbumId(iv);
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
		
		@Override
		public void startDocument() throws SAXException {
			// A new RingItems for each document, so totals and items from an earlier parse are not
			// carried over.
			ritems = new MobileRI.RingItems();
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("ringitem".equals(localName)){
				// The item is added only when its element closes. Clearing item afterwards means
				// stray item-level text outside a ringitem fails instead of changing the last
				// item.
				ritems.items.add(item);
				item = null;
			}
	        preTAG = null;
		}
	}
}
