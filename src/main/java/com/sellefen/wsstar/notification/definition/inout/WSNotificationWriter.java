/*
 * Serializes a TopicSetType into a new W3C DOM: a wstop:TopicSet root is filled with copies of the
 * set's topic elements and passed through an identity transform into a DOM result.
 */
package com.sellefen.wsstar.notification.definition.inout;

import com.sellefen.wsstar.notification.definition.topics.api.TopicSetType;
import com.sellefen.wsstar.notification.definition.utils.WSNotificationException;
import com.sellefen.wsstar.notification.service.topic.WstopTopicManager;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.transform.JDOMSource;

/**
 * Writes definition objects as WS-Topics documents.
 */
public final class WSNotificationWriter {

  private static final WSNotificationWriter INSTANCE = new WSNotificationWriter();

  private WSNotificationWriter() {
  }

  public static WSNotificationWriter getInstance() {
    return INSTANCE;
  }

  /** A new document whose root wstop:TopicSet holds copies of the set's topic elements. */
  public org.w3c.dom.Document writeTopicSetType( final TopicSetType topicSet ) throws WSNotificationException {
    final Element root = new Element( "TopicSet", WstopTopicManager.WSTOP );
    for ( Element topic : topicSet.getTopics() ) {
      // Adding attaches an element to its new parent, so cloning leaves the set's own elements
      // unattached and the same set can be written again.
      root.addContent( (Element) topic.clone() );
    }
    final DOMResult result = new DOMResult();
    try {
      TransformerFactory.newInstance().newTransformer().transform( new JDOMSource( new Document( root ) ), result );
      // With no node given to the DOMResult, the transformer creates a document, which is what the
      // cast relies on.
      return (org.w3c.dom.Document) result.getNode();
    } catch ( TransformerException e ) {
      throw new WSNotificationException( "Cannot write the topic set", e );
    }
  }

}
