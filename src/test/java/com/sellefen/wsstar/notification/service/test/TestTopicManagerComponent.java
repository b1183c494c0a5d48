/*
 * JUnit 3 tests that drive a WstopTopicManager through topic-expression checks, registration and
 * subscription storage, removal, subscription lookup and topic-set creation. Before every test
 * method, setUp builds a new manager from SupportedTopicsSet.xml into the shared topicsMgr field,
 * so changes a test makes to the set do not carry into the next test. Most tests load an XML file
 * of Test elements and build a TopicExpressionType from each TopicExpression child: its extra
 * namespace declarations, its Dialect attribute and its text. They then call one manager method
 * per case and assert on the result or on the absence of an exception. The topic-set tests instead
 * read a topic namespace document through WSNotificationReader, and they check only that the
 * result is non-null before printing it.
 */
package com.sellefen.wsstar.notification.service.test;

import com.sellefen.easycommons.xml.XMLPrettyPrinter;
import com.sellefen.wsstar.notification.definition.WSNotificationFactory;
import com.sellefen.wsstar.notification.definition.basenotification.api.TopicExpressionType;
import com.sellefen.wsstar.notification.definition.inout.WSNotificationReader;
import com.sellefen.wsstar.notification.definition.inout.WSNotificationWriter;
import com.sellefen.wsstar.notification.definition.topics.api.TopicNamespaceType;
import com.sellefen.wsstar.notification.definition.topics.api.TopicSetType;
import com.sellefen.wsstar.notification.definition.utils.WSNotificationException;
import com.sellefen.wsstar.notification.service.fault.WSNotificationFault;
import com.sellefen.wsstar.notification.service.topic.WstopTopicManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TestTopicManagerComponent extends TestCase {

	TopicNamespaceType topicNS;
	Document topicNSString;
	/**
	 * Manager under test. setUp replaces it before every test method, so store and remove calls
	 * made by one test do not show up in another.
	 */
	WstopTopicManager topicsMgr;

	/**
	 * JUnit runs this before each test; if the loaded supported-topics document is null, the
	 * assertion fails that test before its body runs.
	 */
	protected void setUp() throws Exception {
		System.out.println("\n\t ========== \n	~ Init Supported Topics set ~ ...");
		Document defaultSupportedtopicSet = null;
		topicsMgr = new WstopTopicManager(TestTopicManagerComponent.class.getResourceAsStream("/models/SupportedTopicsSet.xml"));
		defaultSupportedtopicSet = topicsMgr.getSupportedTopics();
		Assert.assertNotNull(defaultSupportedtopicSet);
		System.out.println(" *** Supported topics set (from WstopTopicManager) :\n" + new XMLOutputter(Format.getPrettyFormat()).outputString(defaultSupportedtopicSet));
	}

	/**
	 * Parses the file behind a file URI with JDOM. A parse error, an I/O error or a
	 * NullPointerException is printed and yields null, which each caller turns into a failure
	 * through assertNotNull.
	 */
	private Document convertFromUriToJDocument(URI uri) {
		Document result = null;

		try {
			result = new SAXBuilder().build(new File(uri));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Test the acceptation or refusing of a topic expression provided by a user
	 * 
	 * @throws WSNotificationException
	 * @throws URISyntaxException
	 */
	public void testCheckTopicExpression() throws WSNotificationException, URISyntaxException {
		// Each Test element gives one expression and the boolean the manager's acceptance check
		// should return; a case passes only when the returned value equals that boolean.
		System.out.println("\t\t ~~ TEST \"testCheckTopicExpression()\" ~~\n");
		boolean testPassed = false;
		boolean resultExpected = false;
		TopicExpressionType topicExpr = null;
		Document request = null;
		// getResource gives a URL, turned into a file URI. This only works when the resource sits as a
		// plain file on disk.
		request = convertFromUriToJDocument(TestTopicManagerComponent.class.getResource("/models/TopicExpressionsToCheck.xml").toURI());
		Assert.assertNotNull(request);
		Element root = request.getRootElement();
		List<?> unitTestList = root.getChildren("Test");
		List<?> ns = null;
		String dialect = "";
		String content = "";
		String expValidResult = "";
		for (Object item : unitTestList) {
			content = ((Element) item).getChildText("TopicExpression");
			// getChild returns null when a Test has no TopicExpression child, so such an entry
			// throws NullPointerException here and ends the test with an error, not a failure.
			ns = ((Element) item).getChild("TopicExpression").getAdditionalNamespaces();
			dialect = ((Element) item).getChild("TopicExpression").getAttributeValue("Dialect");
			expValidResult = ((Element) item).getChildText("ResultExpected");
	
			System.out.println("\n --- test unit : Input parameters : ");
			System.out.println("Topic Expression Namespace : " + ns);
			System.out.println("Topic Expression Dialect : " + dialect);
			System.out.println("Topic Expression Content : " + content);
			System.out.println("Expected Validation Result : " + expValidResult);

			/* Create an input of TopicExpressionType */
			topicExpr = WSNotificationFactory.getInstance().createTopicExpressionType();
			// Copies the namespace declarations written on the TopicExpression element, other than
			// its own namespace, so that prefixes used in the content can be resolved by the
			// manager.
			for (Object nsItem : ns) {
				topicExpr.addTopicNameSpace(((Namespace) nsItem).getPrefix(), ((Namespace) nsItem).getURI());
			}
			topicExpr.setDialect(dialect);
			topicExpr.setContent(content);
			
			// parseBoolean gives true only for "true" in any letter case; "TRUE" gives true, while
			// "yes", an empty string or a missing ResultExpected (null) all give false.
			resultExpected = Boolean.parseBoolean(expValidResult);
			try {
				// A thrown exception counts as a failure even when the expected result is false,
				// so a rejection only passes when it comes back as a false return value. For
				// example, expected "false" and a return of false makes testPassed true.
				testPassed = (topicsMgr.acceptSubscribeOrRegisterTopicExpression(topicExpr, true) == resultExpected);
				System.out.println("Topic Expression \"" + topicExpr.getContent() + "\" has been checked without problems !");
			} catch (WSNotificationException e) {
				e.printStackTrace();
				testPassed = false;
			} catch (WSNotificationFault e) {
				e.printStackTrace();
				testPassed = false;
			} finally {
				// The finally block prints the verdict whether the check returned or threw.
				if (testPassed)
					System.out.println("\n ---> Test Passed !\n	~~~~~~~");
				else
					System.out.println("\n ---> Test Failed !\n	~~~~~~~");
			}
			// Asserting inside the loop stops at the first failing case and reports that case's
			// expression content as the message.
			Assert.assertTrue(content, testPassed);
		}
	}

	/**
	 * Test the persistence of all supported topic in the TopicSet.
	 * In this test, the WstopTopicManager object is initialize with the file
	 * SupportedTopicsSet.xml. This file is displayed into console.
	 * 
	 * @throws URISyntaxException
	 * @throws WSNotificationException
	 */
	public void testStoreNewRegistration() throws WSNotificationException, URISyntaxException {
		System.out.println("\t\t ~~ TEST \"testStoreNewRegistration()\" ~~\n");
		// Starts as true and is never reset inside the loop; the first failing case fails the test.
		boolean testPassed = true;
		String resourceIdToStore = "";
		TopicExpressionType topicExpr = null;
		Document request = null;

		request = convertFromUriToJDocument(TestTopicManagerComponent.class.getResource("/models/NewRegistrationToStore.xml").toURI());
		Assert.assertNotNull(request);

		Element root = request.getRootElement();
		List<?> unitTestList = root.getChildren("Test");
		List<?> ns = null;
		String dialect = "";
		String content = "";

		// Each case stores one expression under one id in the set that setUp loaded; earlier
		// stores in the same loop remain, so later cases run against the grown set.
		for (Object item : unitTestList) {
			content = ((Element) item).getChildText("TopicExpression");
			ns = ((Element) item).getChild("TopicExpression").getAdditionalNamespaces();
			dialect = ((Element) item).getChild("TopicExpression").getAttributeValue("Dialect");
			// A Test without a RegistrationId child passes null as the id; what the manager does
			// with it is up to the manager.
			resourceIdToStore = ((Element) item).getChildText("RegistrationId");

			System.out.println("\n --- test unit : Input parameters : ");
			System.out.println("Topic Expression Namespace : " + ns);
			System.out.println("Topic Expression Dialect : " + dialect);
			System.out.println("Topic Expression Content : " + content);
			System.out.println("ResourceId To Store : " + resourceIdToStore);

			/* Create an input of TopicExpressionType */
			topicExpr = WSNotificationFactory.getInstance().createTopicExpressionType();
			for (Object nsItem : ns) {
				topicExpr.addTopicNameSpace(((Namespace) nsItem).getPrefix(), ((Namespace) nsItem).getURI());
			}
			topicExpr.setDialect(dialect);
			topicExpr.setContent(content);
			try {
				// The whole supported-topics document is printed after each store so the effect of
				// the call can be read from the console; only the absence of an exception is
				// asserted.
				topicsMgr.storeNewRegistration(topicExpr, resourceIdToStore);
				System.out.println("The request to store ne registration \"" + resourceIdToStore + "\" has been performed without problems !");
				Document currentStateOfSupportedTopics = topicsMgr.getSupportedTopics();
				System.out.println(" *** Supported topics (imported from xml document) :\n" + new XMLOutputter(Format.getPrettyFormat()).outputString(currentStateOfSupportedTopics));
			} catch (WSNotificationException e) {
				e.printStackTrace();
				testPassed = false;
			} catch (WSNotificationFault e) {
				e.printStackTrace();
				testPassed = false;
			} finally {
				if (testPassed)
					System.out.println("\n ---> Test Passed !\n	~~~~~~~");
				else
					System.out.println("\n ---> Test Failed !\n	~~~~~~~");
			}
			Assert.assertTrue(content, testPassed);
		}
	}

	/**
	 * Test the removing of a particular topic in the Supported Topic Set.
	 * In this test, the WstopTopicManager object is initialize with the file
	 * SupportedTopicsSet.xml.
	 * 
	 * @throws URISyntaxException
	 * @throws WSNotificationException
	 */
	public void testRemoveRegistration() throws WSNotificationException, URISyntaxException {
		// Runs every RegistrationId in RegistrationToRemove.xml against the set from setUp, so the
		// ids removed here come from SupportedTopicsSet.xml, not from testStoreNewRegistration.
		System.out.println("\t\t ~~ TEST \"testRemoveRegistration()\" ~~\n");
		String resourceIdToRemove = "";
		Document request = null;

		request = convertFromUriToJDocument(TestTopicManagerComponent.class.getResource("/models/RegistrationToRemove.xml").toURI());
		Assert.assertNotNull(request);

		Element root = request.getRootElement();
		List<?> unitTestList = root.getChildren("Test");

		for (Object item : unitTestList) {
			// getChildText gives null when RegistrationId is missing, and that null is passed
			// straight to the removal call.
			resourceIdToRemove = ((Element) item).getChildText("RegistrationId");

			System.out.println("ResourceId To Remove : " + resourceIdToRemove);

			try {
				// This test has no pass or fail flag: a failure is printed and fails the test.
				topicsMgr.removeExistingRegistration(resourceIdToRemove);
				System.out.println("The request to store ne registration \"" + resourceIdToRemove + "\" has been performed without problems !");
				Document currentStateOfSupportedTopics = topicsMgr.getSupportedTopics();
				System.out.println(" *** Supported topics (imported from xml document) :\n" + new XMLOutputter(Format.getPrettyFormat()).outputString(currentStateOfSupportedTopics));
			} catch (WSNotificationException e) {
				e.printStackTrace();
				Assert.fail(e.getMessage());
			} catch (WSNotificationFault e) {
				e.printStackTrace();
				Assert.fail(e.getMessage());
			} 
		}
	}

	/**
	 * Test the storing of a new consumer reference into the TopicSet.
	 * In this test, the WstopTopicManager object is initialize with the file
	 * SupportedTopicsSet.xml.
	 * 
	 * @throws URISyntaxException
	 * @throws WSNotificationException
	 */
	public void testStoreNewSubscription() throws WSNotificationException, URISyntaxException {
		// Same flow as testStoreNewRegistration, but the id comes from SubscriptionId and is
		// handed to storeNewSubscription.
		System.out.println("\t\t ~~ TEST \"testStoreNewSubscription()\" ~~\n");
		// Starts as true and is never reset; the first failing case fails the test.
		boolean testPassed = true;
		String resourceIdToStore = "";
		TopicExpressionType topicExpr = null;
		Document request = null;

		request = convertFromUriToJDocument(TestTopicManagerComponent.class.getResource("/models/NewSubscriptionToStore.xml").toURI());
		Assert.assertNotNull(request);

		Element root = request.getRootElement();
		List<?> unitTestList = root.getChildren("Test");
		List<?> ns = null;
		String dialect = "";
		String content = "";

		for (Object item : unitTestList) {
			content = ((Element) item).getChildText("TopicExpression");
			ns = ((Element) item).getChild("TopicExpression").getAdditionalNamespaces();
			dialect = ((Element) item).getChild("TopicExpression").getAttributeValue("Dialect");
			// The id is read from SubscriptionId; a missing child gives null here.
			resourceIdToStore = ((Element) item).getChildText("SubscriptionId");

			System.out.println("\n --- test unit : Input parameters : ");
			System.out.println("Topic Expression Namespace : " + ns);
			System.out.println("Topic Expression Dialect : " + dialect);
			System.out.println("Topic Expression Content : " + content);
			System.out.println("SubscriptionId To Store : " + resourceIdToStore);

			/* Create an input of TopicExpressionType */
			topicExpr = WSNotificationFactory.getInstance().createTopicExpressionType();
			for (Object nsItem : ns) {
				topicExpr.addTopicNameSpace(((Namespace) nsItem).getPrefix(), ((Namespace) nsItem).getURI());
			}
			topicExpr.setDialect(dialect);
			topicExpr.setContent(content);
			try {
				topicsMgr.storeNewSubscription(topicExpr, resourceIdToStore);
				System.out.println("The request to store ne registration \"" + resourceIdToStore + "\" has been performed without problems !");
				Document currentStateOfSupportedTopics = topicsMgr.getSupportedTopics();
				System.out.println(" *** Supported topics (imported from xml document) :\n" + new XMLOutputter(Format.getPrettyFormat()).outputString(currentStateOfSupportedTopics));
			} catch (WSNotificationException e) {
				e.printStackTrace();
				testPassed = false;
			} catch (WSNotificationFault e) {
				e.printStackTrace();
				testPassed = false;
			} finally {
				if (testPassed)
					System.out.println("\n ---> Test Passed !\n	~~~~~~~");
				else
					System.out.println("\n ---> Test Failed !\n	~~~~~~~");
			}
			Assert.assertTrue(content, testPassed);
		}

	}

	/**
	 * Test the finding of subscriptionsIds for which topic expressions matches the NotificationTopicExpression
	 * given in argument.
	 * In this test, the WstopTopicManager object is initialize with the file
	 * SupportedTopicsSet.xml. This file is displayed into console.
	 * 
	 * @throws WSNotificationException
	 * @throws URISyntaxException
	 */
	public void testGetSubscriptionIdsFromTopicsSet() throws WSNotificationException, URISyntaxException {
		boolean resultExpected = false;
		// Created once outside the loop and reused. Dialect and content are overwritten for each
		// case, but namespaces added for earlier cases are not cleared by this method.
		TopicExpressionType notifyTopicExpr = WSNotificationFactory.getInstance().createTopicExpressionType();
		List<String> subscriptionIdsFound = null;
		Document request = null;

		request = convertFromUriToJDocument(TestTopicManagerComponent.class.getResource("/models/NotifyTopicExpressionsToCheck.xml").toURI());
		Assert.assertNotNull(request);

		Element root = request.getRootElement();
		List<?> unitTestList = root.getChildren("Test");
		List<?> ns = null;
		String dialect = "";
		String content = "";
		String expValidResult = "";

		// Every Test element is one notification expression, and ResultExpected says whether at
		// least one subscription id should match it.
		for (Object item : unitTestList) {
			content = ((Element) item).getChildText("TopicExpression");
			ns = ((Element) item).getChild("TopicExpression").getAdditionalNamespaces();
			dialect = ((Element) item).getChild("TopicExpression").getAttributeValue("Dialect");
			expValidResult = ((Element) item).getChildText("ResultExpected");
	
			System.out.println("\n --- test unit : Input parameters : ");
			System.out.println("Topic Expression Namespace : " + ns);
			System.out.println("Topic Expression Dialect : " + dialect);
			System.out.println("Topic Expression Content : " + content);
			System.out.println("Expected Validation Result : " + expValidResult);

			/* Create an input of TopicExpressionType */
			for (Object nsItem : ns) {
				notifyTopicExpr.addTopicNameSpace(((Namespace) nsItem).getPrefix(), ((Namespace) nsItem).getURI());
			}
			notifyTopicExpr.setDialect(dialect);
			notifyTopicExpr.setContent(content);
			
			resultExpected = Boolean.parseBoolean(expValidResult);
			
			try {
				// Matches run against the subscriptions in SupportedTopicsSet.xml as loaded by
				// setUp. Subscriptions stored by testStoreNewSubscription are not part of this
				// set, because setUp builds a new manager for each test.
				subscriptionIdsFound = topicsMgr.getSubscriptionIdsFromTopicsSet(notifyTopicExpr, true);
				// The manager is expected to return an empty list, never null, when no
				// subscription matches. ResultExpected tells whether any id is found.
				Assert.assertNotNull(subscriptionIdsFound);
				// For example, ResultExpected "true" with a returned list of one id passes, and
				// "false" with an empty list passes; "true" with an empty list fails with the
				// content as the message.
				Assert.assertEquals(content, resultExpected, !subscriptionIdsFound.isEmpty());
				System.out.println("List of subscriptionIds found (no subscriptions if empty) : \n");
				for (String subId : subscriptionIdsFound) {
					System.out.println(subId);
				}
			} catch (WSNotificationException e) {
				e.printStackTrace();
				// Only WSNotificationException is caught here; any other exception from the lookup
				// propagates and ends the test with an error.
				Assert.fail(e.getMessage());
			}
		}
	}

	/*
	 * Test createTopicSetFromSupportedTopicNamespace
	 */
	public void testCreateTopicSetFromSupportedTopicNamespace() throws WSNotificationException, URISyntaxException {

		/* test en fonction de la methode 	WstopTopicManager.createTopicSetFromSupportedTopicNamespace */
		org.w3c.dom.Document docDesc = Util.convertFromUriToDocument(TestTopicManagerComponent.class.getResource("/topicNamespace/wsdm-mows-events-with-supported-attr.xml").toURI());
		// The source namespace document is printed before conversion so it can be compared with
		// the topic set printed at the end.
		System.out.println("\n\t ========== \n xml file imported :\n" + XMLPrettyPrinter.prettyPrint(docDesc));

		// Turns the DOM document into a TopicNamespaceType model, which is the input the manager's
		// topic-set builders take.
		TopicNamespaceType descTN = WSNotificationReader.getInstance().readTopicNamespaceType(docDesc);

		// Builds a topic set from the namespace description; the test asserts only that the result
		// is non-null, so which topics it contains is checked by reading the printed output.
		TopicSetType topicSet = topicsMgr.createTopicSetFromSupportedTopicNamespace(descTN);

		assertNotNull(topicSet);

		/* the TopicSetType is returned in document form */
		org.w3c.dom.Document docTopic = WSNotificationWriter.getInstance().writeTopicSetType(topicSet);
		// The model is written back to a DOM document only so it can be pretty-printed.
		System.out.println("\n\t ========== \n TopicSet: \n" + XMLPrettyPrinter.prettyPrint(docTopic));
	}

	/**
	 * Converts wsdm-mows-events.xml into a topic set using a list of two names, then checks only
	 * that a topic set comes back.
	 */
	public void testCreateTopicSetFromTopicNamespace() throws WSNotificationException, URISyntaxException {

		org.w3c.dom.Document docDesc = Util.convertFromUriToDocument(TestTopicManagerComponent.class.getResource("/topicNamespace/wsdm-mows-events.xml").toURI());
		System.out.println("\n\t ========== \n xml file imported :\n" + XMLPrettyPrinter.prettyPrint(docDesc));

		TopicNamespaceType descTN = WSNotificationReader.getInstance().readTopicNamespaceType(docDesc);
		// The names list is passed as a mutable ArrayList copy of the Arrays.asList view. Only
		// non-null is asserted, so the test does not verify how the names shape the resulting set.
		TopicSetType topicSet = topicsMgr.createTopicSetFromTopicNamespace(descTN, new ArrayList<String>(Arrays.asList("MetricsCapability", "RequestReceived")));

		assertNotNull(topicSet);

		/* the TopicSetType is returned in document form */
		org.w3c.dom.Document docTopic = WSNotificationWriter.getInstance().writeTopicSetType(topicSet);
		System.out.println("\n\t ========== \n TopicSet: \n" + XMLPrettyPrinter.prettyPrint(docTopic));
	}

	/*
	 * Test instance
	 */
	public void testWstopTopicManagerInstance() throws WSNotificationException, URISyntaxException {

		// Builds a separate manager straight from the namespace file and the same two names; it is
		// independent of topicsMgr, and setUp's manager is not used here.
		WstopTopicManager myManager = new WstopTopicManager(TestTopicManagerComponent.class.getResourceAsStream("/topicNamespace/wsdm-mows-events.xml"), new ArrayList(Arrays.asList("MetricsCapability", "RequestReceived")));

		// Only checks that the constructor produced a supported-topics document; its content is
		// printed, not asserted.
		assertNotNull(myManager.getSupportedTopics());
		System.out.println("\n\t ========== \n TopicSet: \n" + new XMLOutputter(Format.getPrettyFormat()).outputString(myManager.getSupportedTopics()));

	}
	
	/**
	 * @throws WSNotificationException 
	 * @throws URISyntaxException 
	 */	
	public void testGetTopicSetPath() throws WSNotificationException, URISyntaxException{	
		String subsUuidTest = "";
		List<TopicExpressionType> resultFind;
		
		/* Init data */
		topicsMgr.RAZSupportedTopicSet(TestTopicManagerComponent.class.getResourceAsStream("/models/CurrentStateOfTopicsSet.xml"));
		
		/* Test initialization */
		Document defaultSupportedtopicSet = topicsMgr.getSupportedTopics();
		// RAZSupportedTopicSet above replaces the set loaded by setUp with
		// CurrentStateOfTopicsSet.xml, so the lookup below runs against that file's contents.
		Assert.assertNotNull(defaultSupportedtopicSet);
		System.out.println(" *** Current supported topics set (from WstopTopicManager) :\n" + new XMLOutputter(Format.getPrettyFormat()).outputString(defaultSupportedtopicSet));
		System.out.println("\t\t ~~ TEST \"testGetTopicSetPath()\" ~~\n");
		subsUuidTest = "uuid:00000000-1111-aaaa-ffff-010101afafaf";
		// Asks for the topic expressions linked to one subscription id. The result is printed but
		// not asserted, and the loop below dereferences it, so a null return ends the test with an
		// error.
		resultFind = topicsMgr.getTopicSetPath(subsUuidTest);
		System.out.println("	--- Resultats : ---\n");
		// Each expression found is printed with its dialect, namespaces and content, one block per
		// expression, separated by a line of tildes.
		for (TopicExpressionType topicExpressionType : resultFind) {
			System.out.println("topic expression -- dialect : " + topicExpressionType.getDialect());
			System.out.println("topic expression -- topic namespace(s) : " + topicExpressionType.getTopicNameSpace());			
			System.out.println("topic expression -- content : " + topicExpressionType.getContent());
			System.out.println("~~~~~~~~~~~");
		}	
	}
}
