/*
 * Represents an IF element that chooses between a THEN and an ELSE branch according to its
 * CONDITION child. build stores each recognised child both in its own field and in the subtest
 * list. preProcess evaluates the condition and delegates to the chosen branch, while
 * makeAllTestList walks every child regardless of the condition.
 */
package vision.engine;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IF extends TestBase
{
  public IF(Node node)
  {
    super(node);
    
    build();
  }
  
  public IF(String xml_string) throws Exception
  {
    super(xml_string);
    
    build();
  }
  
  /**
   * A missing CONDITION counts as false and selects ELSE; null is returned when the selected
   * branch is absent.
   */
  public TestBase preProcess(boolean allow_normal_user, boolean allow_repairman, boolean allow_online, boolean allow_offline, ArrayList<String> requested_tests)
  {
    boolean condition_is_true = false;
    
    if (_condition != null)
    {
      condition_is_true = _condition.evaluate();
    }
    
    if (condition_is_true)
    {
      if (_then != null)
      {
        return _then.preProcess(allow_normal_user, allow_repairman, allow_online, allow_offline, requested_tests);
      }
    }
    else
    {
      if (_else != null)
      {
        return _else.preProcess(allow_normal_user, allow_repairman, allow_online, allow_offline, requested_tests);
      }
    }
    
    return null;
  }
  
  /**
   * If a child name repeats, the last one overwrites the field, while every one is still added to
   * the subtest list.
   */
  private TestBase parse(Node node)
  {
    String node_name = node.getNodeName();
    
    if (node_name.equals("CONDITION"))
    {
      _condition = new CONDITION(node);
      return _condition;
    }
    else if (node_name.equals("THEN"))
    {
      _then = new THEN(node);
      return _then;
    }
    else if (node_name.equals("ELSE"))
    {
      _else = new ELSE(node);
      return _else;
    }
    
    return null;
  }
  
  /**
   * The condition and both branches are visited, so tests from the untaken branch are listed as
   * well.
   */
  public void makeAllTestList(ArrayList<TEST> tests)
  {    
    for(TestBase test : _subtests)
    {
      test.makeAllTestList(tests);
    }
  }
  
  private void build()
  {
    NodeList nList = getNode().getChildNodes();
    
    for(int i = 0; i < nList.getLength(); i++)
    {
      TestBase test = parse(nList.item(i));
      
      if (test != null)
      {
        _subtests.add(test);
      }
    }
    
  }

  // members
  protected CONDITION _condition = null;
  protected THEN _then = null;
  protected ELSE _else = null;
  protected ArrayList<TestBase> _subtests = new ArrayList<TestBase>(0);
  
  /**
   * in/out test program
   */
  public static void main(String[] args)
  {
    try
    {
      // Sample IF with one test in each branch, printed back as XML.
      IF element = new IF("<IF><CONDITION FileExists=\"\\vision\\PT\\flags\\odd.flg\"></CONDITION><THEN><TEST Name=\"T1\"/></THEN><ELSE><TEST Name=\"T2\"/></ELSE></IF>");

      System.out.println(element.toXML());
    }
    catch(Exception ex)
    {
      System.err.println(ex);
    }
  }
}
