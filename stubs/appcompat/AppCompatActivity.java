package appcompat;

/**
 * Stands for the shrunk build's AppCompatActivity: hands on to the real androidx one.
 */
public class AppCompatActivity extends e.m_2 {
}
