#!/bin/sh
# Makes throw-away certificates for runs and tests on this machine, in the folder given (default
# certs): ca.crt, the broker's server.crt/server.key for 127.0.0.1, client.crt with client.key
# encrypted with the password "secret", and other-client.crt/other-client.key from another CA,
# which the broker must refuse.
set -e
mkdir -p "${1:-certs}"
cd "${1:-certs}"
printf 'subjectAltName=IP:127.0.0.1,DNS:localhost\n' > server.ext
for ca in ca other-ca; do
	openssl req -x509 -newkey rsa:2048 -nodes -keyout $ca.key -subj "/CN=$ca" -days 365 -out $ca.crt 2>/dev/null
done
# name, signing CA, extra arguments of the signature
sign() {
	openssl req -new -newkey rsa:2048 -nodes -keyout $1.key -subj "/CN=$1" -out $1.csr 2>/dev/null
	openssl x509 -req -in $1.csr -CA $2.crt -CAkey $2.key -CAcreateserial -days 365 -out $1.crt $3 2>/dev/null
}
sign server ca "-extfile server.ext"
sign client ca
sign other-client other-ca
openssl pkey -in client.key -aes256 -passout pass:secret -out client.key.enc
mv client.key.enc client.key
# mosquitto, started as root, reads the files as its own user
chmod a+r server.key
