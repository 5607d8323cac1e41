/*
 * Turns an XML discussion-list response into an RI.DiscussItems using SAX. getDiscussItems
 * configures a namespace-aware parser that does not resolve external entities and hands the stream
 * to one DiscussItemHandle kept for the life of this object. The handler creates a fresh result in
 * startDocument, builds a DiscussItem from each item element's attributes, appends the item's
 * text, and reads the paging counts from the text of total_pages, cur_page and total_count.
 * Because every call reuses that single handler, calls on one instance must not overlap.
 */
package symetor.data;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DiscussItemsXML {
	DiscussItemHandle itemHandle;

	public DiscussItemsXML(){
		itemHandle =new DiscussItemHandle();
	}

	/**
	 * Returns the handler's result only after parse completes; a malformed stream throws out of
	 * parse, so no partial result is returned.
	 */
	public RI.DiscussItems getDiscussItems( InputStream inputStream ) throws Throwable {
		// 得到SAX解析工厂
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// 获取 SAXParser 实例
		SAXParser parser = factory.newSAXParser();
		// 开始解析---第一个参数是xml文件对应的流，第二个参数是DefaultHandler的子类对象
		parser.parse( inputStream, itemHandle );
		// 即返回结果
		return itemHandle.getDiscussItems();
	}

	// SAX解析中的核心代码：
	// 1:声明一个DefaultHandler的子类
	// 2:重写characters()
	// 3:重写startElement()
	// 4:重写endElement()
	private class DiscussItemHandle extends DefaultHandler {
		private RI.DiscussItems ditems;
		private RI.DiscussItem item;
		//interesting: we do save the previous TAG's info, but how do we get NEXT TAG's info ?
		private String preTAG;	

		/**
		 * Meaningful only after a parse; before the first parse it returns null.
		 */
		public RI.DiscussItems getDiscussItems() {
			return ditems;
		}

		/**
		 * preTAG is set by startElement and cleared by every endElement, so text is captured only
		 * while directly inside the most recently opened element; item text that follows a closed
		 * child element is dropped.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			/*
			 * 进行XML字段解析
			 */
			if( preTAG != null ) {
				// SAX may split one text node over several calls, so the text is appended.
				String data = new String( ch, start, length );
				if( "item".equals( preTAG ) ) {
					item.setText(item.getText() == null ? data : item.getText() + data);
				} else if( "total_pages".equals( preTAG ) ) {
					// Non-numeric text, including padded text such as " 5", falls back to 0, while
					// "7" sets 7.
					int iv=0;
					try {
						iv=Integer.valueOf(data);
					} catch( Exception e ){
					
					}
					ditems.setTotalPages(iv);
				} else if( "cur_page".equals( preTAG ) ) {
					int iv=0;
					try {
						iv=Integer.valueOf(data);
					} catch( Exception e ){
					
					}
					ditems.setCurPage(iv);
				} else if( "total_count".equals( preTAG ) ) {
					int iv=0;
					try {
						iv=Integer.valueOf(data);
					} catch( Exception e ){
					
					}
					ditems.setTotalCount(iv);
				}
			}
		}

        /**
         * Returns -1 when the attribute is missing and 0 when it is present but not an integer:
         * id="12" gives 12, id="x" gives 0, and no id gives -1.
         */
        int getIntValue( Attributes attributes, String keystring ){
            int iv=0, idx;
            idx=attributes.getIndex(keystring);
            if (idx>=0) {
            	String s=attributes.getValue( idx );
            	iv=0;
            	try{
					iv=Integer.valueOf(s);
				}catch (Exception ex) {}
            } else iv=-1;
            return iv;
        }

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Only matched by localName, which SAX fills because the factory is namespace-aware.
			if( "item".equals( localName ) ) { //each item's info
				item = new RI.DiscussItem();
				int iv=getIntValue(attributes, "id");
				item.setItemID( iv);
				int idx;
				idx = attributes.getIndex("displayname");
				if( idx>= 0 ) {
					item.setDisplayName( attributes.getValue(idx) );
				}
				idx = attributes.getIndex("publish_time");
				if( idx >= 0 ) {
					item.setPublishTime( attributes.getValue( idx ));
				}
				// A missing counter attribute leaves DiscussItem's default of 0, and an unparsable
				// value also gives 0.
				idx = attributes.getIndex("praisen");
				if( idx >= 0 ) {
					String s=attributes.getValue( idx );
					iv=0;
					try{
						iv=Integer.valueOf(s);
					}catch (Exception ex) {}
					item.setPraiseNumber( iv );
				}
				idx = attributes.getIndex("disliken");
				if( idx >= 0 ) {
					String s=attributes.getValue( idx );
					iv=0;
					try{
						iv=Integer.valueOf(s);
					}catch (Exception ex) {}
					item.setDislikeNumber( iv );
				}
				idx = attributes.getIndex("index");
				if( idx >= 0 ) {
					String s=attributes.getValue( idx );
					iv=0;
					try{
						iv=Integer.valueOf(s);
					}catch (Exception ex) {}
					item.setIndex( iv );
				}
			}
			// Set for every element, not just item, so characters can recognise the paging tags
			// outside items.
			preTAG = localName;
		}

		public void startDocument() throws SAXException {
			// Runs at the start of every parse, so a result returned by an earlier call is not
			// changed by later parses.
			ditems =new RI.DiscussItems();
			ditems.items = new ArrayList<RI.DiscussItem>();
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if( "item".equals( localName ) ) {
				// Items are added in document order, each when its end tag arrives; clearing item
				// stops a finished object from being reused for the next one.
				ditems.items.add( item );
				item=null;
			}
			preTAG = null;
		}
	}
}
