/*
 * Checks the device tree that DeviceDefinition builds from the dd folder: how folder names become
 * device IDs, which nodes count as devices, and how many tests each node schedules under the mode
 * and scope of the current Context. The tests run in a fixed order because TestScope.LIST keeps
 * whatever earlier Contexts added. DeviceDefinition.reset() is called before each later Context so
 * that getInstance builds a new tree.
 */
package vision.controller;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import vision.MainProcess;

/** The device tree read from dd/ and the tests it schedules for a scope (TestScope.LIST only grows). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceDefinitionTest {
  @TempDir
  static Path tmp;

  /**
   * Looks up the node by ID and reads its scheduled test count; the caller gets a
   * NullPointerException if the device is absent.
   */
  private static int count(DeviceDefinition root, String id) {
    return root.getDevice(id).getTestCount();
  }

  @Test
  @Order(1)
  void treeOfAllDevicesInCustomerMode() {
    MainProcess.context("-gui=none", "-workdir=" + tmp); // scope: all devices
    DeviceDefinition root = DeviceDefinition.getInstance();
    assertEquals("dd", root.getDeviceID());
    // Lookup ignores case; on disk the folder is named 01-processor.
    DeviceDefinition processor = root.getDevice("PROCESSOR");
    assertEquals("processor", processor.getDeviceID(), "number prefix of the folder dropped");
    assertNull(root.getDevice("01-processor"));
    assertNull(root.getDevice("nothere"));
    assertEquals("devices", processor.getParentDevice().getDeviceID());
    assertTrue(processor.isDevice() && root.getDevice("storage").isDevice());
    assertFalse(root.getDevice("quick").isDevice() || root.getDevice("scripts").isDevice(), "scripts are no devices");
    assertEquals("System Memory", root.getDevice("memory").getDeviceDescription(), "linked to its discovered table");

    assertEquals(2, count(root, "processor"));
    assertEquals(1, count(root, "memory"), "the repair-only pattern test is left out");
    assertEquals(2, count(root, "storage"));
    assertEquals(0, count(root, "quick"), "scripts are out of the scope");
    // The root total is 2 + 1 + 2 + 0 = 5.
    assertEquals(5, root.getTestCount());
  }

  @Test
  @Order(2)
  void requestedTestsRestrictTheirDeviceInRepairMode() {
    DeviceDefinition.reset();
    // The scope still holds devices from the first test, so processor and memory keep all of their
    // tests; in repair mode memory also gains its repair-only test.
    MainProcess.context("-gui=none", "-workdir=" + tmp, "-mode=repair", "-devices=storage:write_read,quick");
    DeviceDefinition root = DeviceDefinition.getInstance();
    assertEquals(2, count(root, "processor"));
    assertEquals(2, count(root, "memory"));
    assertEquals(1, count(root, "storage"));
    assertEquals("write_read", root.getDevice("storage").getTestScenario().getTests().get(0).getAttributeValue("Name"));
    assertEquals(3, count(root, "quick"));
    // The root total is 2 + 2 + 1 + 3 = 8.
    assertEquals(8, root.getTestCount());
  }

  @Test
  @Order(3)
  void aDeviceWhoseScenarioDoesNotParseStaysOutOfTheTree() throws Exception {
    // Sets up a minimal tree in the temp folder: an empty scripts folder, a copied processor
    // scenario and one device whose XML is cut off.
    Path dd = tmp.resolve("dd");
    Files.createDirectories(dd.resolve("scripts"));
    Files.createDirectories(dd.resolve("devices/01-processor"));
    Files.copy(Path.of("dd/devices/01-processor/MasterTestScenario.xml"), dd.resolve("devices/01-processor/MasterTestScenario.xml"));
    Files.createDirectories(dd.resolve("devices/02-broken"));
    Files.writeString(dd.resolve("devices/02-broken/MasterTestScenario.xml"), "<TEST Name=\"broken\"");
    DeviceDefinition.reset();
    MainProcess.context("-gui=none", "-workdir=" + tmp, "+DeviceDefinitionsPath=" + dd);
    DeviceDefinition root = DeviceDefinition.getInstance();
    assertEquals(2, count(root, "processor"));
    // The broken device is left out without failing the whole tree, and processor still loads with
    // its 2 tests.
    assertNull(root.getDevice("broken"));
  }
}
