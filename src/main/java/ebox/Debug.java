package ebox;

/**
 * Debug output: p prints a line to standard output, pe to standard error.
 */
public class Debug
{
  public static void p(String text)
  {
    System.out.println(text);
  }

  public static void pe(String text)
  {
    System.err.println(text);
  }
}
