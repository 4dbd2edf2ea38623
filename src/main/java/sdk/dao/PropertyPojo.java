/*
 * Pairs an integer validation code with a single value. Each constructor fills only one of the two
 * value fields and leaves the other null, so a caller must check which one is set before using it.
 */
package sdk.dao;

public class PropertyPojo {
  /**
   * Stored as given; nothing here checks its range.
   */
  private Integer validatated;
  private Property property;
  private AggregateProperty aggregateProperty;

  public PropertyPojo(Integer validatated, Property property) {
    this.validatated = validatated;
    this.property = property;
  }

  public PropertyPojo(Integer validatated, AggregateProperty aggregateProperty) {
    this.validatated = validatated;
    this.aggregateProperty = aggregateProperty;
  }

  public Integer getValidatated() {
    return validatated;
  }

  public void setValidatated(Integer validatated) {
    this.validatated = validatated;
  }

  public Property getProperty() {
    return property;
  }

  public void setProperty(Property property) {
    this.property = property;
  }

  public AggregateProperty getAggregateProperty() {
    return aggregateProperty;
  }

  public void setAggregateProperty(AggregateProperty aggregateProperty) {
    this.aggregateProperty = aggregateProperty;
  }
}
