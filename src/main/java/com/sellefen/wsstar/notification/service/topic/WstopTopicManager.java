/*
 * Keeps the supported topic set as one JDOM document that callers query and change through topic
 * expressions. Each expression is checked against its dialect's grammar, rewritten into an XPath
 * that starts at the set's root element, and run with the expression's namespace bindings; only
 * elements marked wstop:topic="true" count as designated. Storing appends id elements under
 * designated topics, and later lookups, removals and path building search those same elements, so
 * every method shares that mutable document. The set is read from a topic set file or built from a
 * topic namespace, and can be replaced whole.
 */
package com.sellefen.wsstar.notification.service.topic;

import com.sellefen.wsstar.notification.definition.WSNotificationFactory;
import com.sellefen.wsstar.notification.definition.basenotification.api.TopicExpressionType;
import com.sellefen.wsstar.notification.definition.inout.WSNotificationReader;
import com.sellefen.wsstar.notification.definition.inout.WSNotificationWriter;
import com.sellefen.wsstar.notification.definition.topics.api.TopicNamespaceType;
import com.sellefen.wsstar.notification.definition.topics.api.TopicNamespaceType.Topic;
import com.sellefen.wsstar.notification.definition.topics.api.TopicSetType;
import com.sellefen.wsstar.notification.definition.utils.WSNotificationException;
import com.sellefen.wsstar.notification.service.fault.WSNotificationFault;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Holds the supported WS-Topics topic set of a producer or broker: root wstop:TopicSet, root
 * topics in their topic namespace, child topics unqualified, every topic marked
 * wstop:topic="true". Registration and subscription ids are stored as RegistrationId and
 * SubscriptionId children of their topics, in NOTIFICATION_NS.
 */
public class WstopTopicManager {

  /**
   * Namespace of the root TopicSet element and of the topic marker attribute that evaluate checks.
   */
  public static final Namespace WSTOP = Namespace.getNamespace( "wstop", "http://docs.oasis-open.org/wsn/t-1" );
  /**
   * Namespace of the stored RegistrationId and SubscriptionId elements; the reader also uses it
   * for the supported attribute.
   */
  public static final Namespace NOTIFICATION_NS = Namespace.getNamespace( "wsnt", "urn:sellefen:wsstar:notification" );

  public static final String SIMPLE = "http://docs.oasis-open.org/wsn/t-1/TopicExpression/Simple";
  public static final String CONCRETE = "http://docs.oasis-open.org/wsn/t-1/TopicExpression/Concrete";
  public static final String FULL = "http://docs.oasis-open.org/wsn/t-1/TopicExpression/Full";

  /**
   * Starts with a letter or underscore and continues with letters, digits, underscores, dots and
   * hyphens.
   */
  private static final String NCNAME = "[\\p{L}_][\\p{L}\\p{N}_.-]*";
  private static final String QNAME = "(?:" + NCNAME + ":)?" + NCNAME;
  /**
   * A Full step is an optionally prefixed name, an optionally prefixed wildcard, or a dot.
   */
  private static final String STEP = "(?:(?:" + NCNAME + ":)?(?:" + NCNAME + "|\\*)|\\.)";
  /**
   * A branch may start with // and joins steps with / or //; surrounding spaces are allowed
   * because evaluate trims each branch.
   */
  private static final String BRANCH = "\\s*(?://)?" + STEP + "(?://?" + STEP + ")*\\s*";
  private static final Map<String, Pattern> DIALECTS = new HashMap<String, Pattern>();
  static {
    // One optionally prefixed name, so tns:Traffic matches but tns:Weather/Wind does not.
    DIALECTS.put( SIMPLE, Pattern.compile( QNAME ) );
    // Adds unprefixed child names, as in tns:Weather/Sky/Clouds; a wildcard or a prefixed child
    // fails.
    DIALECTS.put( CONCRETE, Pattern.compile( QNAME + "(?:/" + NCNAME + ")*" ) );
    DIALECTS.put( FULL, Pattern.compile( BRANCH + "(?:\\|" + BRANCH + ")*" ) );
  }

  /**
   * Ids stored in this document are lost whenever it is replaced.
   */
  private Document supportedTopics;

  public WstopTopicManager( final InputStream topicSet ) throws WSNotificationException {
    supportedTopics = read( topicSet );
  }

  /** Supports the listed topics of a wstop:TopicNamespace document. */
  public WstopTopicManager( final InputStream topicNamespace, final List<String> topicNames ) throws WSNotificationException {
    // An identity transform parses the stream into the DOM the reader takes as input.
    final DOMResult namespace = new DOMResult();
    try {
      TransformerFactory.newInstance().newTransformer().transform( new StreamSource( topicNamespace ), namespace );
    } catch ( TransformerException e ) {
      throw new WSNotificationException( "Cannot read the topic namespace", e );
    }
    final TopicSetType topicSet = createTopicSetFromTopicNamespace(
      WSNotificationReader.getInstance().readTopicNamespaceType( (org.w3c.dom.Document) namespace.getNode() ), topicNames );
    supportedTopics = new DOMBuilder().build( WSNotificationWriter.getInstance().writeTopicSetType( topicSet ) );
  }

  private static Document read( final InputStream in ) throws WSNotificationException {
    try {
      return new SAXBuilder().build( in );
    } catch ( JDOMException | IOException e ) {
      throw new WSNotificationException( "Cannot read the topic document", e );
    }
  }

  public Document getSupportedTopics() {
    return supportedTopics;
  }

  /**
   * Replaces the whole set, so every id stored before is dropped with the old document.
   */
  public void RAZSupportedTopicSet( final InputStream topicSet ) throws WSNotificationException {
    supportedTopics = read( topicSet );
  }

  /** The supported topics that the expression designates, in document order. */
  private List<Element> evaluate( final TopicExpressionType expression ) throws WSNotificationFault {
    // An unknown or null dialect has no grammar and is a fault.
    final Pattern grammar = DIALECTS.get( expression.getDialect() );
    if ( grammar == null ) {
      throw new WSNotificationFault( "Topic expression dialect unknown: " + expression.getDialect() );
    }
    // A null content becomes empty, which no grammar matches, so it faults as invalid.
    final String content = expression.getContent() == null ? "" : expression.getContent().trim();
    if ( !grammar.matcher( content ).matches() ) {
      throw new WSNotificationFault( "Invalid topic expression: " + content );
    }
    final StringBuilder path = new StringBuilder();
    for ( String branch : content.split( "\\|" ) ) {
      branch = branch.trim();
      path.append( path.length() == 0 ? "/*" : " | /*" ).append( branch.startsWith( "/" ) ? "" : "/" ).append( branch );
    }
    final List<Element> topics = new ArrayList<Element>();
    try {
      final XPath xpath = XPath.newInstance( path.toString() );
      // Only prefixes bound on the expression resolve; an unbound one makes the XPath fail below.
      for ( Map.Entry<String, String> binding : expression.getTopicNameSpace().entrySet() ) {
        xpath.addNamespace( binding.getKey(), binding.getValue() );
      }
      for ( Object node : xpath.selectNodes( supportedTopics ) ) {
        // Unmarked path elements are dropped, so naming only an intermediate element designates
        // nothing.
        if ( node instanceof Element && "true".equals( ( (Element) node ).getAttributeValue( "topic", WSTOP ) ) ) {
          topics.add( (Element) node );
        }
      }
    } catch ( JDOMException e ) {
      throw new WSNotificationFault( "Invalid topic expression: " + content + " (" + e.getMessage() + ")" );
    }
    return topics;
  }

  /** With no designated topic, only a fixed topic set refuses the expression. */
  public boolean acceptSubscribeOrRegisterTopicExpression( final TopicExpressionType expression, final boolean isFixedTopicSet )
    throws WSNotificationException, WSNotificationFault {
    // Grammar and XPath faults still propagate for an open set; only an empty result is forgiven.
    return !evaluate( expression ).isEmpty() || !isFixedTopicSet;
  }

  public void storeNewRegistration( final TopicExpressionType expression, final String registrationId )
    throws WSNotificationException, WSNotificationFault {
    store( expression, "RegistrationId", registrationId );
  }

  public void storeNewSubscription( final TopicExpressionType expression, final String subscriptionId )
    throws WSNotificationException, WSNotificationFault {
    store( expression, "SubscriptionId", subscriptionId );
  }

  /**
   * No check for an existing id is made, so storing the same id twice on a topic leaves two
   * elements.
   */
  private void store( final TopicExpressionType expression, final String name, final String id ) throws WSNotificationFault {
    final List<Element> topics = evaluate( expression );
    if ( topics.isEmpty() ) {
      throw new WSNotificationFault( "Topic not supported: " + expression.getContent() );
    }
    for ( Element topic : topics ) {
      topic.addContent( new Element( name, NOTIFICATION_NS ).setText( id ) );
    }
  }

  public void removeExistingRegistration( final String registrationId ) throws WSNotificationException, WSNotificationFault {
    final List<Element> stored = find( "RegistrationId", registrationId );
    if ( stored.isEmpty() ) {
      throw new WSNotificationFault( "Unknown registration: " + registrationId );
    }
    // find has already filled its list, so detaching here does not disturb its walk over the
    // descendants.
    for ( Element id : stored ) {
      id.detach();
    }
  }

  /** The stored id elements of that name holding that id, in document order. */
  private List<Element> find( final String name, final String id ) {
    final List<Element> found = new ArrayList<Element>();
    // Searches the whole document, whichever topic holds the element.
    final Iterator<?> it = supportedTopics.getDescendants( new ElementFilter( name, NOTIFICATION_NS ) );
    while ( it.hasNext() ) {
      final Element element = (Element) it.next();
      // Compared trimmed and exactly; a null id matches nothing.
      if ( element.getTextTrim().equals( id ) ) {
        found.add( element );
      }
    }
    return found;
  }

  public List<String> getSubscriptionIdsFromTopicsSet( final TopicExpressionType notifyExpression, final boolean isFixedTopicSet )
    throws WSNotificationException {
    final List<Element> topics;
    try {
      topics = evaluate( notifyExpression );
    } catch ( WSNotificationFault e ) {
      // Rethrown as the one checked type this method declares.
      throw new WSNotificationException( e.getMessage(), e );
    }
    if ( topics.isEmpty() && isFixedTopicSet ) {
      throw new WSNotificationException( "No supported topic for: " + notifyExpression.getContent() );
    }
    // Only direct SubscriptionId children of designated topics count; the linked set drops repeats
    // and keeps first-seen order.
    final Set<String> ids = new LinkedHashSet<String>();
    for ( Element topic : topics ) {
      for ( Object id : topic.getChildren( "SubscriptionId", NOTIFICATION_NS ) ) {
        ids.add( ( (Element) id ).getTextTrim() );
      }
    }
    return new ArrayList<String>( ids );
  }

  /** A Concrete expression for each topic holding the subscription. */
  public List<TopicExpressionType> getTopicSetPath( final String subscriptionId ) {
    final List<TopicExpressionType> paths = new ArrayList<TopicExpressionType>();
    for ( Element id : find( "SubscriptionId", subscriptionId ) ) {
      Element topic = id.getParentElement();
      String path = "";
      // Climbs to the root topic, prepending local names: for an id under tns:Weather/Sky/Clouds
      // the path grows to /Clouds, then /Sky/Clouds, and stops at Weather, whose parent is the
      // root TopicSet.
      while ( topic.getParentElement() != supportedTopics.getRootElement() ) {
        path = "/" + topic.getName() + path;
        topic = topic.getParentElement();
      }
      final TopicExpressionType expression = WSNotificationFactory.getInstance().createTopicExpressionType();
      expression.setDialect( CONCRETE );
      expression.setContent( topic.getQualifiedName() + path );
      // The binding comes from the root topic's own prefix and URI, so the expression can be
      // evaluated again as it is.
      expression.addTopicNameSpace( topic.getNamespacePrefix(), topic.getNamespaceURI() );
      paths.add( expression );
    }
    return paths;
  }

  public TopicSetType createTopicSetFromTopicNamespace( final TopicNamespaceType topicNamespace, final List<String> topicNames ) {
    // Root topics go into the targetNamespace under the tns prefix; deeper levels get no
    // namespace.
    return new TopicSetType( createTopics( topicNamespace.getTopics(), Namespace.getNamespace( "tns", topicNamespace.getTargetNamespace() ), topicNames ) );
  }

  public TopicSetType createTopicSetFromSupportedTopicNamespace( final TopicNamespaceType topicNamespace ) {
    // A null name list makes createTopics fall back to each topic's supported flag.
    return createTopicSetFromTopicNamespace( topicNamespace, null );
  }

  /**
   * The elements of the topics that are listed (or, with no list, marked supported), each under
   * its ancestors, which stay plain path elements unless taken too.
   */
  private List<Element> createTopics( final List<Topic> topics, final Namespace namespace, final List<String> topicNames ) {
    final List<Element> elements = new ArrayList<Element>();
    for ( Topic topic : topics ) {
      // Matched by plain name at any depth, so one listed name can take topics at several levels.
      final boolean taken = topicNames == null ? topic.isSupported() : topicNames.contains( topic.getName() );
      // Children are built first so that a topic that is not taken can still be kept as the path
      // to taken ones below it.
      final List<Element> children = createTopics( topic.getTopics(), Namespace.NO_NAMESPACE, topicNames );
      // With RequestReceived listed and its parent RequestProcessingObservations not, the parent
      // is kept unmarked and holds a marked RequestReceived.
      if ( taken || !children.isEmpty() ) {
        final Element element = new Element( topic.getName(), namespace );
        if ( taken ) {
          element.setAttribute( "topic", "true", WSTOP );
        }
        elements.add( element.addContent( children ) );
      }
    }
    return elements;
  }

}
