package com.sellefen.wsstar.notification.definition.topics.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A WS-Topics wstop:TopicNamespace: its targetNamespace and its tree of topics.
 */
public class TopicNamespaceType {

  /** One wstop:Topic of the namespace. */
  public static class Topic {

    private final String name;
    private final boolean supported;
    private final List<Topic> topics = new ArrayList<Topic>();

    /**
     * The name is null when the file's Topic element has no name attribute.
     */
    public Topic( final String name, final boolean supported ) {
      this.name = name;
      this.supported = supported;
    }

    public String getName() {
      return name;
    }

    /** Whether the file marks this topic supported. */
    public boolean isSupported() {
      return supported;
    }

    /**
     * This is the live list, which the reader fills directly.
     */
    public List<Topic> getTopics() {
      return topics;
    }
  }

  private final String targetNamespace;
  private final List<Topic> topics = new ArrayList<Topic>();

  public TopicNamespaceType( final String targetNamespace ) {
    this.targetNamespace = targetNamespace;
  }

  public String getTargetNamespace() {
    return targetNamespace;
  }

  /**
   * Holds root topics only. Nested topics hang off each Topic.
   */
  public List<Topic> getTopics() {
    return topics;
  }

}
