/*
 * Holds a fixed single-entry map from a key identifier to a long encoded string, built once when
 * the class loads. Calling Map.get with any other identifier returns null rather than throwing.
 */
package app.api;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class PublicKeyRegistry {
    public static final Map<String, String> KEYS = MapsKt.mapOf(
            new Pair<>("k2026-11-13-0547", "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAvv1rLtnWPAVVROMX9TgDirIdNQXkMzZOVewzS/j4dWhJq442Sny+2dVIm6zYBjNn5FqKlv71mF97YOmooJdDc666uY6gBo0wneLxIe1OO5A+7BL5hBP8zXxSYAMIFuOLgvI17YlsBVN+ECQGQa93l4vAUyuRFBmIUtqLlNcjo2djJTlS/iKPY8Paa6EtZcp/nnhUwRLkwZNGGQMUWXkSm1bE/3mGd8VnKWm2LDyBPWuwPQaRnkSajjRqQPIwbA+yrUtrDuFHbm6C57xnvO/mN3wZs455zkGsicdreRmecLjmSi6I960ASopCk7BCtl3DYG0Zo5p0CpDMwB1ccU6CzWo+LgoSstr80CtCUAp3VWf08FIVuPd8ojkSyFJTKym+l+j9QTgGy/U625iX3Vh6qIe35lm0QYJcXAMO2mj+jyHYcN2OHzcRYGRxuQizgXGxRaTGcKbt296sKgFcIZKb6UbqVstOSUdMC+svPrP8zUIlOsQFTyZyNLaidQZBj3DTAgMBAAE=")
    );
}
