package com.sellefen.wsstar.notification.definition.basenotification.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WS-BaseNotification topic expression: its dialect URI, its content and the namespace
 * bindings (prefix to URI) that the content's prefixes resolve through.
 */
public class TopicExpressionType {

  private String dialect;
  private String content;
  /**
   * Insertion order is kept. Adding a prefix again replaces its URI but keeps its first position.
   */
  private final Map<String, String> topicNameSpace = new LinkedHashMap<String, String>();

  public String getDialect() {
    return dialect;
  }

  public void setDialect( final String dialect ) {
    this.dialect = dialect;
  }

  public String getContent() {
    return content;
  }

  public void setContent( final String content ) {
    this.content = content;
  }

  /**
   * This is the live map, so changes made through it change this expression.
   */
  public Map<String, String> getTopicNameSpace() {
    return topicNameSpace;
  }

  public void addTopicNameSpace( final String prefix, final String uri ) {
    topicNameSpace.put( prefix, uri );
  }

}
