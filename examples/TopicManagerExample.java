/*
 * Runs the topic manager end to end on a topic set file. It checks that a Full expression
 * designates supported topics, then stores a subscription id on every topic that expression
 * designates. It then lists the subscription ids found through a Concrete expression and prints a
 * Concrete path for each topic holding the new id. Any manager fault ends the program with status
 * 1.
 */
import com.sellefen.wsstar.notification.definition.WSNotificationFactory;
import com.sellefen.wsstar.notification.definition.basenotification.api.TopicExpressionType;
import com.sellefen.wsstar.notification.definition.utils.WSNotificationException;
import com.sellefen.wsstar.notification.service.fault.WSNotificationFault;
import com.sellefen.wsstar.notification.service.topic.WstopTopicManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks a topic expression against the topic set file named as the first argument, stores a
 * subscription on it, then finds that subscription again.
 */
public class TopicManagerExample {

  /**
   * Binds the tns prefix so that tns: in the content resolves when the manager turns the
   * expression into an XPath.
   */
  private static TopicExpressionType expression( final String dialect, final String content ) {
    final TopicExpressionType expression = WSNotificationFactory.getInstance().createTopicExpressionType();
    expression.addTopicNameSpace( "tns", "http://example.org/topics" );
    expression.setDialect( dialect );
    expression.setContent( content );
    return expression;
  }

  public static void main( final String[] args ) throws IOException {
    try ( InputStream topicSet = new FileInputStream( args[0] ) ) {
      final WstopTopicManager manager = new WstopTopicManager( topicSet );
      final TopicExpressionType subscribe = expression( WstopTopicManager.FULL, "tns:Weather//*" );
      System.out.println( "tns:Weather//* accepted: " + manager.acceptSubscribeOrRegisterTopicExpression( subscribe, true ) );
      // Storing faults when nothing supported is designated; otherwise the id goes under each
      // designated topic, so the loop below prints one path per such topic.
      manager.storeNewSubscription( subscribe, "sub-example" );
      System.out.println( "subscriptions on tns:Weather/Wind: "
        + manager.getSubscriptionIdsFromTopicsSet( expression( WstopTopicManager.CONCRETE, "tns:Weather/Wind" ), true ) );
      for ( TopicExpressionType path : manager.getTopicSetPath( "sub-example" ) ) {
        System.out.println( "sub-example path: " + path.getContent() + " " + path.getTopicNameSpace() );
      }
    } catch ( WSNotificationException | WSNotificationFault e ) {
      System.err.println( "fault: " + e.getMessage() );
      System.exit( 1 );
    }
  }

}
