/*
 * Starts cmd.main on its own thread, with System.in fed through a pipe and System.out captured in
 * a buffer, then types commands and reads back only what was printed after each one. The console
 * test goes through capital choice for both players, then turn change and board queries, and ends
 * with the end command. The second test checks that Loader.overwrite writes an init file with each
 * two-letter unit code expanded.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The text console, started by its main as a user starts it, answers typed commands.
 */
public class CmdTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream toConsole;

    /**
     * The answer is whatever was printed after the command. It relies on the 300 ms sleep for the
     * console thread to respond, and output that arrives late ends up in the next command's
     * answer.
     */
    private List<String> type(String command) throws Exception {
        int before = out.size();
        toConsole.println(command);
        toConsole.flush();
        Thread.sleep(300);
        String answer = out.toString().substring(before);
        return Arrays.asList(answer.split("\n"));
    }

    private String choose() throws Exception {
        List<String> shown = type("show");
        // The last line printed by show is taken as a territory on offer, and choosing it must be
        // answered with OK.
        String choice = shown.get(shown.size() - 1);
        assertEquals("OK", type("choose;" + choice).get(0));
        return choice;
    }

    @Test
    public void consoleChoosesCapitalsAndAnswersQueries() throws Exception {
        PipedOutputStream pipe = new PipedOutputStream();
        // The streams are redirected before main starts, so the console reads from the pipe.
        System.setIn(new PipedInputStream(pipe));
        toConsole = new PrintStream(pipe);
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        Thread console = new Thread(() -> {
            try {
                cmd.main(new String[] { "Ann", "Bob" });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        console.start();
        try {
            Thread.sleep(1000);
            // substring(6) strips the "Name: " prefix from the answer.
            String first = type("name").get(0).substring(6);
            type("show");
            assertEquals("NELZE", type("choose;Atlantis").get(0));
            String capital = choose();
            String second = type("name").get(0).substring(6);
            assertFalse(first.equals(second));
            // The second player has no capital yet, so cap reports an error.
            assertEquals("CHYBA", type("cap").get(0));
            assertFalse(type("show").contains(capital));
            String secondCapital = choose();
            // After the second choice the turn returns to the first player, so cap shows the first
            // capital.
            assertEquals("Capitol: " + capital, type("cap").get(0));
            assertEquals(first, type("owner;" + capital).get(0));
            assertEquals(second, type("owner;" + secondCapital).get(0));
            type("next");
            assertEquals("Capitol: " + secondCapital, type("cap").get(0));
            assertEquals("42", type("terri").get(0));
            List<String> rest = type("printRest");
            assertTrue(rest.size() < 42 - 2);
            for (String line : rest) {
                assertFalse(line.endsWith(" " + capital));
            }
            // Both players drew their choices before: show lists none and the console goes on.
            type("show");
            assertEquals("Name: " + second, type("name").get(0));
            type("end");
            // Waits at most 2 seconds for the console to stop after end.
            console.join(2000);
            assertFalse(console.isAlive());
        } finally {
            System.setOut(stdout);
        }
    }

    @Test
    public void overwriteExpandsTheUnitCodes() throws Exception {
        File dir = Files.createTempDirectory("loader").toFile();
        File codes = new File(dir, "codes");
        // Each line holds id;name;code, and the codes ii, cc and aa become INFANTRY, CAVALRY and
        // ARTILLERY.
        Files.write(codes.toPath(), "0;Alaska;ii\n1;Peru;cc\n2;Siam;aa\n".getBytes());
        Loader.overwrite(codes.getPath(), new File(dir, "init").getPath());
        assertEquals(Arrays.asList("0;Alaska;INFANTRY", "1;Peru;CAVALRY", "2;Siam;ARTILLERY"),
            Files.readAllLines(new File(dir, "init").toPath()));
    }
}
