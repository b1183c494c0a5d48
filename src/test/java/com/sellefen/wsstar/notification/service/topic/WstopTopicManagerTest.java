/*
 * Exercises the topic manager against fixture files. The tests cover which expressions are
 * accepted, how stored ids are found, removed and turned back into paths, how topic sets are built
 * from topic namespaces, replacement of the whole set, and the fault paths. Each test starts from
 * a freshly loaded supported set, so ids stored in one test never reach another. The shape helper
 * flattens a built set into one string for comparison.
 */
package com.sellefen.wsstar.notification.service.topic;

import static com.sellefen.wsstar.notification.service.topic.WstopTopicManager.CONCRETE;
import static com.sellefen.wsstar.notification.service.topic.WstopTopicManager.FULL;
import static com.sellefen.wsstar.notification.service.topic.WstopTopicManager.SIMPLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sellefen.wsstar.notification.definition.WSNotificationFactory;
import com.sellefen.wsstar.notification.definition.basenotification.api.TopicExpressionType;
import com.sellefen.wsstar.notification.definition.inout.WSNotificationReader;
import com.sellefen.wsstar.notification.definition.inout.WSNotificationWriter;
import com.sellefen.wsstar.notification.definition.topics.api.TopicNamespaceType;
import com.sellefen.wsstar.notification.definition.utils.WSNotificationException;
import com.sellefen.wsstar.notification.service.fault.WSNotificationFault;
import com.sellefen.wsstar.notification.service.test.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.DOMBuilder;
import org.junit.Before;
import org.junit.Test;

public class WstopTopicManagerTest {

	private static final String TNS = "http://example.org/topics";
	/**
	 * RequestReceived is a child topic, so this list also shows that names are matched below the
	 * root level.
	 */
	private static final List<String> NAMES = Arrays.asList("MetricsCapability", "RequestReceived");
	private WstopTopicManager manager;

	@Before
	public void setUp() throws Exception {
		manager = new WstopTopicManager(getClass().getResourceAsStream("/models/SupportedTopicsSet.xml"));
	}

	private static TopicExpressionType expr(String dialect, String content) {
		TopicExpressionType expression = WSNotificationFactory.getInstance().createTopicExpressionType();
		expression.addTopicNameSpace("tns", TNS);
		expression.setDialect(dialect);
		expression.setContent(content);
		return expression;
	}

	private static TopicNamespaceType namespace(String file) throws Exception {
		// Goes through Util so the reader receives a namespace-aware DOM.
		return WSNotificationReader.getInstance().readTopicNamespaceType(Util.convertFromUriToDocument(WstopTopicManagerTest.class.getResource(file).toURI()));
	}

	/** Topics as "name*" (* for a topic, none for a path step), children in brackets. */
	private static String shape(Element parent) {
		StringBuilder out = new StringBuilder();
		for (Object child : parent.getChildren()) {
			Element e = (Element) child;
			// A star marks a topic carrying the marker; a bare name is an unmarked path element.
			out.append(e.getQualifiedName()).append("true".equals(e.getAttributeValue("topic", WstopTopicManager.WSTOP)) ? "* " : " ");
			if (!e.getChildren().isEmpty()) out.append("[").append(shape(e)).append("] ");
		}
		return out.toString().trim();
	}

	private int stored(String name, String id) {
		int count = 0;
		Iterator<?> it = manager.getSupportedTopics().getDescendants(new ElementFilter(name, WstopTopicManager.NOTIFICATION_NS));
		// Compares untrimmed text, unlike the manager's trimmed match; ids stored with setText
		// compare the same either way.
		while (it.hasNext())
			count += id.equals(((Element) it.next()).getText()) ? 1 : 0;
		return count;
	}

	@Test
	public void acceptsWhatDesignatesSupportedTopics() throws Exception {
		assertTrue(manager.acceptSubscribeOrRegisterTopicExpression(expr(SIMPLE, "tns:Traffic"), true));
		assertFalse(manager.acceptSubscribeOrRegisterTopicExpression(expr(SIMPLE, "tns:Wind"), true));
		assertTrue(manager.acceptSubscribeOrRegisterTopicExpression(expr(CONCRETE, "tns:Weather/Sky/Clouds"), true));
		// Sky exists, since the Clouds path above passes through it, but carries no marker, so it
		// designates nothing.
		assertFalse(manager.acceptSubscribeOrRegisterTopicExpression(expr(CONCRETE, "tns:Weather/Sky"), true));
		assertTrue(manager.acceptSubscribeOrRegisterTopicExpression(expr(FULL, "tns:Weather/*"), true));
		// Neither branch designates a marked topic; the next line shows that one matching branch
		// suffices.
		assertFalse(manager.acceptSubscribeOrRegisterTopicExpression(expr(FULL, "tns:Traffic/* | tns:Weather/Sky"), true));
		assertTrue(manager.acceptSubscribeOrRegisterTopicExpression(expr(FULL, "tns:Traffic/* | tns:Weather//Clouds"), true));
		// With an open set an empty result is still accepted.
		assertTrue(manager.acceptSubscribeOrRegisterTopicExpression(expr(SIMPLE, "tns:Wind"), false));
	}

	@Test
	public void storedSubscriptionIsFoundAndHasItsPath() throws Exception {
		manager.storeNewSubscription(expr(CONCRETE, "tns:Weather/Sky/Clouds"), "sub-9");
		// The // step reaches Clouds below Weather at any depth, and the new id is the only one
		// there.
		assertEquals(Arrays.asList("sub-9"), manager.getSubscriptionIdsFromTopicsSet(expr(FULL, "tns:Weather//Clouds"), true));
		// sub-2 is already stored in the fixture file.
		assertEquals(Arrays.asList("sub-2"), manager.getSubscriptionIdsFromTopicsSet(expr(SIMPLE, "tns:Traffic"), true));
		List<TopicExpressionType> paths = manager.getTopicSetPath("sub-9");
		assertEquals(1, paths.size());
		assertEquals(CONCRETE, paths.get(0).getDialect());
		assertEquals("tns:Weather/Sky/Clouds", paths.get(0).getContent());
		// The binding is the root topic's prefix and URI.
		assertEquals(Collections.singletonMap("tns", TNS), paths.get(0).getTopicNameSpace());
	}

	@Test
	public void storedRegistrationIsRemoved() throws Exception {
		// tns:* takes each marked root topic, two in this fixture, so two reg-9 elements are
		// added.
		manager.storeNewRegistration(expr(FULL, "tns:*"), "reg-9");
		assertEquals(2, stored("RegistrationId", "reg-9"));
		manager.removeExistingRegistration("reg-9");
		assertEquals(0, stored("RegistrationId", "reg-9"));
		// Registrations with other ids stay in place.
		assertEquals(1, stored("RegistrationId", "reg-1"));
	}

	@Test
	public void topicSetsAreBuiltFromTopicNamespaces() throws Exception {
		Element listed = new DOMBuilder().build(WSNotificationWriter.getInstance().writeTopicSetType(
			manager.createTopicSetFromTopicNamespace(namespace("/topicNamespace/wsdm-mows-events.xml"), NAMES))).getRootElement();
		assertEquals("wstop:TopicSet", listed.getQualifiedName());
		// RequestProcessingObservations is not listed but is kept unmarked as the path to the
		// listed RequestReceived.
		assertEquals("tns:MetricsCapability* tns:RequestProcessingObservations [RequestReceived*]", shape(listed));
		// The second root topic is in the file's targetNamespace.
		assertEquals("http://docs.oasis-open.org/wsdm/mows-2/events", ((Element) listed.getChildren().get(1)).getNamespaceURI());
		Element supported = new DOMBuilder().build(WSNotificationWriter.getInstance().writeTopicSetType(
			manager.createTopicSetFromSupportedTopicNamespace(namespace("/topicNamespace/wsdm-mows-events-with-supported-attr.xml")))).getRootElement();
		// Without a list the supported attribute decides, so RequestProcessed is taken instead.
		assertEquals("tns:MetricsCapability* tns:RequestProcessingObservations [RequestProcessed*]", shape(supported));
		WstopTopicManager fromNamespace = new WstopTopicManager(getClass().getResourceAsStream("/topicNamespace/wsdm-mows-events.xml"), NAMES);
		// The namespace constructor builds the same set as the explicit steps above.
		assertEquals(shape(listed), shape(fromNamespace.getSupportedTopics().getRootElement()));
	}

	@Test
	public void razReplacesTheTopicSet() throws Exception {
		manager.RAZSupportedTopicSet(getClass().getResourceAsStream("/models/CurrentStateOfTopicsSet.xml"));
		// Only ids from the new file remain; sub-2 went with the old set.
		assertEquals(Arrays.asList("uuid:00000000-1111-aaaa-ffff-010101afafaf"), manager.getSubscriptionIdsFromTopicsSet(expr(SIMPLE, "tns:Traffic"), true));
		assertFalse(manager.acceptSubscribeOrRegisterTopicExpression(expr(CONCRETE, "tns:Weather/Wind"), true));
	}

	@Test
	public void errorPaths() throws Exception {
		assertThrows(WSNotificationFault.class, () -> manager.acceptSubscribeOrRegisterTopicExpression(expr("urn:unknown", "tns:Traffic"), false));
		// Simple refuses a path, and that grammar fault comes even for an open set.
		assertThrows(WSNotificationFault.class, () -> manager.acceptSubscribeOrRegisterTopicExpression(expr(SIMPLE, "tns:Weather/Wind"), false));
		// The grammar accepts this, so the fault comes from the XPath, where other has no binding.
		assertThrows(WSNotificationFault.class, () -> manager.acceptSubscribeOrRegisterTopicExpression(expr(CONCRETE, "other:Weather"), false));
		assertThrows(WSNotificationFault.class, () -> manager.storeNewSubscription(expr(SIMPLE, "tns:Nothing"), "sub-9"));
		assertThrows(WSNotificationFault.class, () -> manager.removeExistingRegistration("reg-9"));
		// A fixed set turns an empty result into an exception; the next line shows an open one
		// returns an empty list.
		assertThrows(WSNotificationException.class, () -> manager.getSubscriptionIdsFromTopicsSet(expr(SIMPLE, "tns:Nothing"), true));
		assertTrue(manager.getSubscriptionIdsFromTopicsSet(expr(SIMPLE, "tns:Nothing"), false).isEmpty());
		// A topic set file has no TopicNamespace root, so the reader refuses it.
		assertThrows(WSNotificationException.class, () -> namespace("/models/SupportedTopicsSet.xml"));
	}
}
