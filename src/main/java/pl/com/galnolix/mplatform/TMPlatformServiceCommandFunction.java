/*
 * Checks, starts and stops a Windows service named pcmplatform by running cmd.exe commands through
 * ProcessBuilder and reading their standard output. The two query methods pipe sc or net output
 * through find, so any printed line means a match. stopService treats any output line as success.
 * The methods are static and independent, each blocks while reading the child's output, and each
 * catches every exception by printing a stack trace.
 */
package pl.com.galnolix.mplatform;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Operacje na serwisie mplatform
 */
public class TMPlatformServiceCommandFunction {

    public static boolean isServiceInstalled() {
        // The pipe and find are interpreted by cmd.exe, which receives the rest of the arguments
        // after /c as a command line; find prints only matching lines, so a non-null first line
        // means sc reported the service. The process is not waited for and its exit code is not
        // read.
        String[] command = {"cmd.exe", "/c", "sc", "query", "pcmplatform", "|", "find", "/i", "\"pcmplatform\""};
        boolean result;
        try {
            Process process = new ProcessBuilder(command).start();
            InputStream inputStream2 = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream2);
            BufferedReader in = new BufferedReader(inputStreamReader);
            String line = in.readLine();
            if (line != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static boolean isServiceRunning() {
        // net start with no service name lists the running services; filtering that list
        // case-insensitively for pcmplatform makes any output line mean the service is running.
        String[] command = {"cmd.exe", "/c", "net", "start", "|", "find", "/i", "\"pcmplatform\""};
        boolean result;
        try {
            Process process = new ProcessBuilder(command).start();
            InputStream inputStream2 = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream2);
            BufferedReader in = new BufferedReader(inputStreamReader);
            String line = in.readLine();
            if (line != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean startService() {
        String[] command = {"cmd.exe", "/c", "net", "start", "pcmplatform"};

        String[] command3 = {"cmd.exe", "/c", "net", "start", "scserver"};
        String[] command4 = {"cmd.exe", "/c", "net", "start", "scserver"};

        String commandTxt = "D:\\Programy\\Producent\\PcmPlatform\\start.bat";
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // Echoes the command and then every output line to standard output; reading to end of
            // stream keeps the method blocked until net start closes its output.
            System.out.println(processBuilder.command());
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);

            String sb = "";
            String line;
            while ((line = br.readLine()) != null) {
                System.out.println(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean stopService() {
        // Success means at least one line on standard output; only the first line is read, and the
        // exit code is not consulted.
        String[] command = {"cmd.exe", "/c", "net", "stop", "pcmplatform"};
        boolean result;
        try {
            Process process = new ProcessBuilder(command).start();
            InputStream inputStream2 = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream2);
            BufferedReader in = new BufferedReader(inputStreamReader);
            String line = in.readLine();
            if (line != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

}
