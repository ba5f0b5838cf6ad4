/*
 * Checks how the -devices text is split into devices and their tests, and which device names the
 * scope then accepts. The list is shared and only grows, so later assertions include entries added
 * by earlier steps.
 */
package vision.controller;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import vision.MainProcess;

/** The -devices test scope; TestScope.LIST only grows, so the order of these tests matters. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TestScopeTest {
  @TempDir
  static Path tmp;

  @Test
  @Order(1)
  void withoutDevicesOnlyPartialOrNoGuiDefaultsToAllDevices() {
    // Nothing has been added yet at this point, and an empty list accepts every name.
    assertTrue(TestScope.LIST.isInTestScope("anything"), "an empty scope restricts nothing");
    // Without -devices, a full GUI adds nothing, while a partial GUI adds the devices root.
    MainProcess.context("-gui=full", "-workdir=" + tmp);
    assertEquals(List.of(), TestScope.LIST.getDeviceList());
    MainProcess.context("-gui=partial", "-workdir=" + tmp);
    assertEquals(List.of("devices"), TestScope.LIST.getDeviceList());
    assertFalse(TestScope.LIST.isInTestScope("anything"));
  }

  @Test
  @Order(2)
  void devicesAndTheirTestsAreParsed() {
    // Entries are comma-separated and trimmed. Empty entries and entries with an empty device name
    // are dropped, all becomes dd, and empty test names are skipped.
    TestScope.LIST.add("Storage:write_read: disk_info ,, processor , all:cpu_info, :orphan,memory::pattern_test:");
    TestScope.LIST.add("");
    TestScope.LIST.add(null);
    // devices, added by the first test, comes first. Names keep their case, while lookups ignore
    // it.
    assertEquals(List.of("devices", "Storage", "processor", "dd", "memory"), TestScope.LIST.getDeviceList());
    assertEquals(List.of("write_read", "disk_info"), TestScope.LIST.getTests("storage"));
    assertEquals(List.of(), TestScope.LIST.getTests("processor"));
    assertEquals(List.of("cpu_info"), TestScope.LIST.getTests("dd"));
    assertEquals(List.of("pattern_test"), TestScope.LIST.getTests("memory"));
    assertEquals(List.of(), TestScope.LIST.getTests("nothere"));
    assertTrue(TestScope.LIST.isInTestScope("STORAGE"));
    assertTrue(TestScope.LIST.isInTestScope("dd"));
    // all is stored as dd, so the name all itself is not in scope.
    assertFalse(TestScope.LIST.isInTestScope("all"));
    assertFalse(TestScope.LIST.isInTestScope("quick"));
  }
}
