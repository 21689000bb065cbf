package model.data;

/**
 * The value of one field of a planner item, as text.
 */
public class FieldValue
{
  private final String value;

  public FieldValue(String value)
  {
    this.value = value;
  }

  @Override
  public String toString()
  {
    return value == null ? "" : value;
  }
}
