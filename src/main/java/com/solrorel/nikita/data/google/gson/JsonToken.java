package com.solrorel.nikita.data.google.gson;

/**
 * Kinds of token a JSON reader can report as coming next. END_DOCUMENT is reported after the last
 * value, not for any character.
 */
public enum JsonToken {
  /**
   * Indicates that a begin array token (<code>[</code>) is expected.
   */
  BEGIN_ARRAY,

  /**
   * Indicates that an end array token (<code>]</code>) is expected.
   */
  END_ARRAY,

  /**
   * Indicates that a begin object token (<code>{</code>) is expected.
   */
  BEGIN_OBJECT,

  /**
   * Indicates that an end object token (<code>}</code>) is expected.
   */
  END_OBJECT,

  /**
   * Indicates that a name (of an object member) is expected.
   */
  NAME,

  /**
   * Indicates that a string is expected.
   */
  STRING,

  /**
   * Indicates that a number is expected.
   */
  NUMBER,

  /**
   * Indicates that a boolean is expected.
   */
  BOOLEAN,

  /**
   * Indicates that a null is expected.
   */
  NULL,

  /**
   * Indicates that the end of the input has been reached.
   */
  END_DOCUMENT
  ;


}
