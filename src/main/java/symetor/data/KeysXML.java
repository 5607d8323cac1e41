/*
 * Parses a keyword-list XML stream into a list of RI.KEYS.KEY objects, one per keyword element,
 * read only from that element's name and id attributes. Each getKeys call builds its own handler,
 * so calls share no parse state.
 */
package symetor.data;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeysXML {
	public List<RI.KEYS.KEY> getKeys(InputStream inputStream) throws Throwable {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		KeyHandle itemHandle =new KeyHandle();
		parser.parse( inputStream, itemHandle );
		// Returns an empty list when the document has no keyword elements.
		return itemHandle.getKeys();
	}

	// SAX解析中的核心代码：
	// 1:声明一个DefaultHandler的子类
	// 2:重写characters()
	// 3:重写startElement()
	// 4:重写endElement()
	private class KeyHandle extends DefaultHandler{
		private List<RI.KEYS.KEY> items;
		private RI.KEYS.KEY item;
		private String preTAG;
		public List<RI.KEYS.KEY> getKeys(){
			return items;
		}
		/**
		 * Element text is ignored; only attributes carry data here.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException{
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if("keyword".equals(localName)){ //each item's info
				item = new RI.KEYS.KEY();
				// A missing name attribute leaves the name field null.
				int idx=attributes.getIndex("name");
				if(idx>=0){
					item.name = attributes.getValue(idx);
				}
				// A missing id leaves keyid at 0, and a non-integer id also yields 0, so the two
				// cases cannot be told apart afterwards.
				idx=attributes.getIndex("id");
				if(idx>=0){
					String id =attributes.getValue(idx);
					int iv=0;
					try{
						iv=Integer.valueOf(id);
					}catch (Exception ex) {}
					item.keyid =iv;
				}
			}
			preTAG = localName;
		}

		public void startDocument() throws SAXException {
			items = new ArrayList<RI.KEYS.KEY>();
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if("keyword".equals(localName)){
				items.add(item);

				item=null;
			}
			preTAG = null;
		}
	}
}
